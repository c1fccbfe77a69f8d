/*
 * Gathers, for a compiler tool, the include paths, preprocessor symbols, built-in function names
 * and dependency options that apply to a source file in a project configuration. Each query
 * creates the provider classes named in the tool's meta data through the thread context class
 * loader and merges their results. Symbols and built-ins are also read once from an
 * etc/predefined.conf file two levels above the executable. Lists that the compiler itself
 * reported are stored per project configuration and source path through the update methods, in
 * separate debug and release maps. The getters pick the map that matches the last build, or the
 * debug map when that is unknown.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.spi.BuiltinProvider;
import com.microchip.mplab.nbide.embedded.spi.DefineModifier;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;
import com.microchip.mplab.nbide.embedded.spi.DependencyExtraOptionsProvider;
import com.microchip.mplab.nbide.embedded.spi.IncludeModifier;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.spi.project.ProjectConfiguration;

public abstract class Compiler extends LanguageTool {
    /**
     * Macros the compiler reported, keyed by project and configuration and then by source file
     * path. The debug map is read after a debug build or when the build kind is unknown, the
     * release map otherwise. A fresh key object is built for every store and lookup, so an entry
     * is found only when ProjectConfigurationKey compares by value.
     */
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedInternallyDefinedMacrosDebug = new HashMap<>();
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedInternallyDefinedMacrosRelease = new HashMap<>();
    /** The same per configuration and source file for the compiler's built-in functions and include paths. */
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedBuiltinFunctionsDebug = new HashMap<>();
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedBuiltinFunctionsRelease = new HashMap<>();
    /**
     * Reported include paths in the same layout; getSystemIncludeDirectories appends the entry for
     * the item after the provider results.
     */
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedIncludePathsDebug = new HashMap<>();
    private final HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> updatedIncludePathsRelease = new HashMap<>();
    
    /** include cache prefix for remote execution environments, null when local */
    private String includeFilePrefix;
    
    protected Compiler(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
        super(env, meta, path);
        // Only remote environments get a cache prefix; for a local one the field stays null.
        if (!env.isLocal()) {
            includeFilePrefix = getIncludeFilePrefix(env);
        } else
            includeFilePrefix = null;
    }
    
    public static String getIncludeFilePrefix(ExecutionEnvironment env) {
        // construct a host id from a host and a non-default port
        String hostid = env.getHost() + (env.getSSHPort()==22 ? "":"-"+env.getSSHPort());
        // Example: host buildhost on SSH port 2222 gives the base followed by "buildhost-2222/",
        // while port 22 gives the base followed by "buildhost/", so each host and port pair gets
        // its own directory.
        return getIncludeFileBase()+hostid+"/";
    }
    
    public static String getIncludeFileBase() {
        // Rooted in the netbeans.user system property; if that property is unset, the string
        // concatenation yields a path starting with "null".
        return System.getProperty("netbeans.user")+"/var/cache/cnd3/includes-cache/";
    }
    
    @Override
    public String getIncludeFilePathPrefix() {
        return "";
    }
    
    /**
     * Provides list of system include directories supplied by the configured
     * system include providers.
     */
    public List<String> getSystemIncludeDirectories(Project project, ProjectConfiguration conf, String itemPath) {
        List<String> systemIncludes = new Vector<String>();
        
        // Providers are created anew on every call. A class name that is null or empty, fails to
        // load, or names something other than an IncludeProvider yields nothing and is skipped
        // without error.
        for(String className : getMeta().getSystemIncludeProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof IncludeProvider){
                IncludeProvider provider = (IncludeProvider)obj;
                systemIncludes.addAll(provider.getIncludes(project, conf, itemPath));
            }
        }
        // Paths the compiler reported for this item come last, after all provider paths, and
        // duplicates are not removed.
        List<String> reported = lastReported(updatedIncludePathsDebug, updatedIncludePathsRelease, project, conf, itemPath);
        if (reported != null) {
            systemIncludes.addAll(reported);
        }
        return systemIncludes;
    }
    
    /**
     * Both patterns must match the whole line, so "#define" or "#function" must start it, followed
     * by exactly one space. The rest of the line is kept as written, e.g. "FOO=1" from "#define
     * FOO=1".
     */
    private static final Pattern PAT_MACRO = Pattern.compile("#define (.+)");
    private static final Pattern PAT_BUILTIN = Pattern.compile("#function (.+)");
    
    private List<String> systemPreprocSymbols;
    private Set<String> builtins;
    
    /**
     * Parses predefined.conf line by line into the symbol list and the built-in set, and both
     * fields are replaced before reading begins. A line that matches neither pattern, a blank one
     * included, is logged and skipped. If reading fails, whatever was collected up to that point
     * stays in place and is never reloaded, because both fields are already non-null.
     */
    private void reloadPredefSymbols(File symbRes) {
        try {
            systemPreprocSymbols = new ArrayList<>();
            builtins = new HashSet<>();
            try (BufferedReader in = new BufferedReader(new FileReader(symbRes))) {
                String line = null;
                done: while(null != (line = in.readLine())) {
                    Matcher mMacro = PAT_MACRO.matcher(line);
                    if (mMacro.matches()) {
                        systemPreprocSymbols.add(mMacro.group(1));
                        continue done;
                    }
                    
                    Matcher mBuiltin = PAT_BUILTIN.matcher(line);
                    if (mBuiltin.matches()) {
                        builtins.add(mBuiltin.group(1));
                        continue done;
                    }
                    
                    MPLABLogger.mplog.log(Level.SEVERE, "Compiler::reloadPredefSymbols, unexpected line format in {0}: {1}", 
                            new String[] { symbRes.getAbsolutePath(), line });
                }
            }
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "Compiler::reloadPredefSymbols, could not load" + symbRes.getAbsolutePath(), ex);
        }
    }
    
    /**
     * Loads only while the symbol list is still null. When the file is absent nothing is set, so
     * the existence check repeats on every later call and getBuiltins falls back to its providers.
     */
    private void ifNecessaryLoadPredefSymbols() {
        if (null == systemPreprocSymbols) {
            File tRoot = new File(getPath()).getParentFile().getParentFile(); // tool root, two levels above the executable
            // Example: an executable at /opt/tc/bin/cc gives /opt/tc/etc/predefined.conf. The
            // leading separator on the child does not make it absolute, because File resolves the
            // child under the parent.
            File symbRes = new File(tRoot, File.separator+"etc"+File.separator+"predefined.conf");
            if (symbRes.exists() && symbRes.isFile()) {
                reloadPredefSymbols(symbRes);
            }
        }
    }
    
     /**
     * Stores the macros defined internally by the compiler for a project configuration.
     * The keys of newMacros are source file paths; each value is the list of macros
     * defined for that file.
     * @param isDebug whether the macros belong to a debug build
     * @param newMacros macros per source file path
     */
    public void updateInternallyDefinedMacros(Project project, ProjectConfiguration projectConfiguration, HashMap<String,List<String>> newMacros, boolean isDebug) {
        // Replaces, rather than merges with, any map stored earlier for the same project and
        // configuration in the chosen debug or release map. The caller's map object itself is what
        // gets stored.
        HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> macroMap = isDebug ? updatedInternallyDefinedMacrosDebug : updatedInternallyDefinedMacrosRelease;
        macroMap.put(new ProjectConfigurationKey(project, projectConfiguration), newMacros);
    }

    /**
     * Uses the same replacement rule as for macros; getBuiltins reads these only when
     * predefined.conf was not loaded.
     */
    public void updateInternallyDefinedBuiltinFunctions(Project project, ProjectConfiguration projectConfiguration, HashMap<String,List<String>> newBuiltins, boolean isDebug) {
        (isDebug ? updatedBuiltinFunctionsDebug : updatedBuiltinFunctionsRelease).put(new ProjectConfigurationKey(project, projectConfiguration), newBuiltins);
    }

    /**
     * Uses the same replacement rule; the stored paths reach callers through
     * getSystemIncludeDirectories.
     */
    public void updateInternallyDefinedIncludePaths(Project project, ProjectConfiguration projectConfiguration, HashMap<String,List<String>> newIncludePaths, boolean isDebug) {
        (isDebug ? updatedIncludePathsDebug : updatedIncludePathsRelease).put(new ProjectConfigurationKey(project, projectConfiguration), newIncludePaths);
    }

    /**
     * What the compiler last reported for the source file in the project configuration, for the
     * kind of build last made (debug when unknown); null when it reported nothing.
     */
    private List<String> lastReported(HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> debug,
            HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> release, Project project, ProjectConfiguration conf, String itemPath) {
        // A null answer, meaning the build kind is unknown, selects the debug map, as does true.
        Boolean isDebug = ProjectsBuildCache.wasLastBuildDebug(project, conf);
        HashMap<String, List<String>> map = (isDebug == null || isDebug ? debug : release).get(new ProjectConfigurationKey(project, conf));
        // The result is null when nothing is stored for the configuration or for this exact item
        // path. Paths are compared with equals, so a differently spelled path to the same file
        // does not match.
        return map == null ? null : map.get(itemPath);
    }
    
    
    
    /**
     * Provides list of system preprocessor symbols from the configured define
     * providers, the predefined.conf file and the compiler's internally defined macros.
     */
    public List<String> getSystemPreprocessorSymbols(Project project, ProjectConfiguration conf, String itemPath) {
        // The result is ordered as define-provider symbols, then predefined.conf macros, then the
        // macros the compiler reported for this item.
        ifNecessaryLoadPredefSymbols();
        
        List<String> systemDefines = new Vector<>();
      
        
        for(String className : getMeta().getSystemDefineProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof DefineProvider){
                DefineProvider provider = (DefineProvider)obj;
                systemDefines.addAll(provider.getDefines(project, conf, itemPath));
            }
        }
        
        if (null != systemPreprocSymbols)
            systemDefines.addAll(systemPreprocSymbols);
        
        /* Grab all the macros that are then added to the system defines list */
        Boolean isDebug = ProjectsBuildCache.wasLastBuildDebug(project, conf); // debug by default
        // An unknown build kind counts as debug, the same rule lastReported applies.
        if (isDebug == null) isDebug = true;
        HashMap<ProjectConfigurationKey, HashMap<String,List<String>>> macroMaps = isDebug ? updatedInternallyDefinedMacrosDebug : updatedInternallyDefinedMacrosRelease;
        ProjectConfigurationKey key = new ProjectConfigurationKey(project, conf);
        final HashMap<String, List<String>> macroMap = macroMaps.get(key);
        if (null != macroMap) {
            String matchingKey = null;
            // Scans for a key equal to itemPath, which finds the same entry a direct get would.
            for(String sourceFilePath : macroMap.keySet()){
                if(itemPath.equals(sourceFilePath)){
                    matchingKey = sourceFilePath;
                }
            }
            if(matchingKey != null){
                List<String> macros = macroMap.get(matchingKey);
                // Checks that every symbol gathered so far, from providers and predefined.conf,
                // also appears among the reported macros. A mismatch only produces a log entry,
                // and the lists are merged either way.
                boolean relevant = macros.containsAll(systemDefines);
                
                if(!relevant){
                    String differences = "";
                    for(String string : systemDefines){
                        // A null symbol is looked up as the empty string. Each missing symbol is
                        // appended with a trailing ", ", e.g. "A, B, ".
                        String safeString = string == null ? "" : string;
                        if(!macros.contains(safeString)){
                            differences = differences.concat(safeString).concat(", ");
                        }
                    }
                    MPLABLogger.mplog.log(
                        Level.SEVERE,
                        "Compiler macros do not include some of the MPLABX predefined ones: {0}",
                        differences
                    );
                }
                
                final List<String> matches = macroMap.get(matchingKey);
                // Reported macros are appended even when they repeat earlier entries, so the list
                // can hold duplicates.
                systemDefines.addAll(matches);
            }
        }
        
        return systemDefines;
    }
    
    /**
     * Provides the set of builtin functions, taken from predefined.conf when
     * loaded, otherwise from the configured builtin providers.
     */
    public Set<String> getBuiltins(Project project, ProjectConfiguration conf, String itemPath) {
        // When predefined.conf was loaded, its set is returned as is, even if empty, and neither
        // providers nor reported built-ins are consulted. The same set object comes back on every
        // call.
        ifNecessaryLoadPredefSymbols();
        if (null != builtins)
            return builtins;
        
        // Stays null unless some provider class loads as a BuiltinProvider or the compiler
        // reported built-ins, so callers can receive null.
        Set<String> ret = null;
        
        for(String className : getMeta().getBuiltinsProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof BuiltinProvider){
                if (null == ret)
                    ret = new HashSet<>();
                BuiltinProvider provider = (BuiltinProvider)obj;
                ret.addAll(provider.getBuiltins(project, conf, itemPath));
            }
        }
        // Reported names are merged into the set, where duplicates collapse.
        List<String> reported = lastReported(updatedBuiltinFunctionsDebug, updatedBuiltinFunctionsRelease, project, conf, itemPath);
        if (reported != null) {
            if (null == ret)
                ret = new HashSet<>();
            ret.addAll(reported);
        }
        return ret;
    }
    
    /**
     * Returns all paths supplied by the user include providers.
     * @param project
     * @param conf
     * @param itemPath
     */
    public List<String> getUserIncludeDirectories(Project project, ProjectConfiguration conf, String itemPath) {
                // Unlike getSystemIncludeDirectories, only provider results are returned; reported
                // include paths are not added.
                List<String> userIncludes = new Vector<String>();
                
        for(String className : getMeta().getUserIncludeProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof IncludeProvider){
                IncludeProvider provider = (IncludeProvider)obj;
                userIncludes.addAll(provider.getIncludes(project, conf, itemPath));
            }
        }
        return userIncludes;
    }
    
    /**
     * Returns all paths set by user in a given item.
     * @param project
     * @param conf
     * @param itemPath
     */
    public List<String> getActualUserIncludeDirectories(Project project, ProjectConfiguration conf, String itemPath) {
        List<String> userIncludes = new Vector<String>();
        // A single modifier class is named here, not a list. If it cannot be created or is not an
        // IncludeModifier, an empty list comes back.
        String className = getMeta().getUserIncludeModifierClassName();
        Object obj = newInstanceOfClass(className);
        if(obj instanceof IncludeModifier){
             IncludeModifier modifier = (IncludeModifier)obj;
             userIncludes.addAll(modifier.getIncludes(project, conf, itemPath));
        }
        
        return userIncludes;
    }
    
    /**
     * Writes through the same modifier class; if it cannot be created the call does nothing and
     * signals no failure.
     */
    public void setActualUserIncludeDirectories(Project project, ProjectConfiguration conf, String itemPath, List<String> userIncludes){
         String className = getMeta().getUserIncludeModifierClassName();
         Object obj = newInstanceOfClass(className);
         if(obj instanceof IncludeModifier){
             IncludeModifier modifier = (IncludeModifier)obj;
             modifier.setIncludes(project, conf, itemPath, userIncludes);
         }
    }
    
    /**
     * Returns all symbols supplied by the user define providers.
     * @param project
     * @param conf
     * @param itemPath
     */
    public List<String> getUserPreprocessorSymbols(Project project, ProjectConfiguration conf, String itemPath) {
        // Provider order is kept, and nothing is added from predefined.conf or from reported
        // macros.
        List<String> userDefines = new Vector<String>();
        for(String className : getMeta().getUserDefineProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof DefineProvider){
                DefineProvider provider = (DefineProvider)obj;
                userDefines.addAll(provider.getDefines(project, conf, itemPath));
            }
        }
        
        return userDefines;
    }
    
    /**
     * Returns all symbols set by user in a given item, via the user define modifier.
     * @param project
     * @param conf
     * @param itemPath
     */
    public List<String> getActualUserPreprocessorSymbols(Project project, ProjectConfiguration conf, String itemPath) {
        List<String> userDefines = new Vector<String>();
        
        // Uses one modifier class; if it cannot be created or is not a DefineModifier, the result
        // is an empty list.
        String className = getMeta().getUserDefineModifierClassName();
        Object obj = newInstanceOfClass(className);
        if(obj instanceof DefineModifier){
             DefineModifier modifier = (DefineModifier)obj;
             userDefines.addAll(modifier.getDefines(project, conf, itemPath));
        }
        
        return userDefines;
    }

    /**
     * Writes through the same define modifier; if it cannot be created the call silently does
     * nothing.
     */
    public void setActualUserPreprocessorSymbols(Project project, ProjectConfiguration conf, String itemPath, List<String> userDefines){
        String className = getMeta().getUserDefineModifierClassName();
        Object obj = newInstanceOfClass(className);
        if(obj instanceof DefineModifier){
            DefineModifier modifier = (DefineModifier)obj;
            modifier.setDefines(project, conf, itemPath, userDefines);
        }
    }
    
    /**
     * Collects the extra dependency-generation options from the configured
     * providers and returns them as a single string.
     */
    public String getDependencyExtraOptions(Project project, ProjectConfiguration conf){
        // Provider outputs are joined with no separator, so each provider has to supply any
        // spacing it needs. With no usable provider the result is the empty string.
        StringBuilder res = new StringBuilder();

        

        for(String className : getMeta().getDependencyExtraOptionsProviderClassNames()){
            Object obj = newInstanceOfClass(className);
            if(obj instanceof DependencyExtraOptionsProvider){
                DependencyExtraOptionsProvider provider = (DependencyExtraOptionsProvider)obj;
                res.append(provider.getExtraOptions(project, conf));
            }
        }
        

        return res.toString();
    }
    
    /**
     * Creates an instance with the no-argument constructor of a class found through the current
     * thread's context class loader. A null or empty name, or any Throwable during loading or
     * construction, gives null. Every caller treats null as no provider, because null fails
     * instanceof.
     */
    private Object newInstanceOfClass(String className) {

        if (className == null) {
            return null;
        }
        if (className.length() == 0) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class klass = loader.loadClass(className);
            return klass.newInstance();
	} catch(Throwable x) {
            return null;
	}
    }
    
    public boolean setSystemPreprocessorSymbols(List<String> values) {
        return false; // not supported
    }
    
    public boolean setSystemIncludeDirectories(List<String> values) {
        return false; // not supported
    }

    /**
     * Replaces each entry in place, so the list must be modifiable; order and size are kept.
     */
    protected void normalizePaths(List<String> paths) {
        for( int i = 0; i < paths.size(); i++ ) {
            String path = paths.get(i);
            paths.set(i, normalizePath(path));
        }
    }

    protected String normalizePath(String path) {
        // Only local paths are made absolute against the current working directory and then
        // normalized; remote paths pass through unchanged.
        if (getExecutionEnvironment().isLocal()) {
            return CndFileUtils.normalizeAbsolutePath(new File(path).getAbsolutePath());
        } else {
            return path;
        }
    }
}

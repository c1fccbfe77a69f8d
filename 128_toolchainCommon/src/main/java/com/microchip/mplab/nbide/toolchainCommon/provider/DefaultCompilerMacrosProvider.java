/*
 * Queries a toolchain compiler for predefined macros, builtin functions and include paths, and
 * attaches them to each source file of a configuration. The base class first calls
 * parseCompilerAndProjectLocationData on the caller's thread to resolve the compiler executable
 * and project folder. It then runs computeMacrosMap on a background thread, once per build. Each
 * run asks the compiler three times per unique command line and hands the per-file maps to the
 * toolchain's Compiler tool on the Swing event thread. updateUIWithNewMacros follows, asking the
 * project to refresh file properties.
 */
package com.microchip.mplab.nbide.toolchainCommon.provider;

import com.microchip.mplab.nbide.embedded.api.CompilerCmdParser;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.NativeProjectProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.CommandLineSourceFilesAssociation;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.project.Project;

public class DefaultCompilerMacrosProvider extends CompilerMacrosAbstractProviderThreadBased {

   /**
    * Set by parseCompilerAndProjectLocationData before the background thread starts, and only read
    * there afterwards.
    */
   private String compilerAddress;
   private File projectFolderFile;
   /**
    * Tool index within the toolchain: it is used both to resolve the compiler address and to pick
    * the Compiler tool that receives the results.
    */
   private final int compilerID;

   private DefaultCompilerMacrosProvider() {
       compilerID = 0;
   }

   public DefaultCompilerMacrosProvider(int compilerIndex) {
      this.compilerID = compilerIndex;
   }


   @Override
   protected String parseCompilerAndProjectLocationData() {

      // Returning a message makes the base class log it through markFailed and start no background
      // thread.
      compilerAddress = LTUtils.getCompilerAddress(conf, compilerID);
      if (compilerAddress == null) {
         return "Could not detect the compiler address.";
      }

      String projectFolder = projectDescriptor.getBaseDir();
      if (null == projectFolder) {
         return "Could not detect the project base folder.";
      }
      projectFolderFile = new File(projectFolder);
      // Also fails when the path does not exist, because File.isDirectory is false then.
      if (!projectFolderFile.isDirectory()) {
         return "The detected project base folder is not actually a folder. Manually check that everything is in order.";
      }

      return null;
   }


   @Override
   protected void computeMacrosMap(Set<CommandLineSourceFilesAssociation> uniqueCommandLines, boolean isDebug) throws Exception {
      // New maps on each call, so the debug and production results are published separately; keys
      // are the source-file strings from the associations.
      HashMap<String, List<String>> macros = new HashMap<String, List<String>>();
      HashMap<String, List<String>> builtinFunctions = new HashMap<String, List<String>>();
      HashMap<String, List<String>> includePaths = new HashMap<String, List<String>>();
      for (CommandLineSourceFilesAssociation cmd : uniqueCommandLines) {
         // Any exception here ends the whole background run: if it happens during the first build,
         // the second build is never computed.
         List<String> macroList = readMacros(compilerAddress, cmd.commandLine, projectFolderFile);
         List<String> builtins = readBuiltinFunctions(compilerAddress, cmd.commandLine, projectFolderFile);
         List<String> includePathsList = readIncludePaths(compilerAddress, cmd.commandLine, projectFolderFile);
         // All files sharing a command line get the same list instances; a file listed under two
         // command lines keeps whichever is iterated later.
         for (String sourceFile : cmd.sourceFiles) {
            macros.put(sourceFile, macroList);
            builtinFunctions.put(sourceFile, builtins);
            includePaths.put(sourceFile, includePathsList);
         }
      }

      // With no toolchain, or no Compiler at compilerID, the computed maps are discarded without
      // any message.
      LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
      if (toolchain != null) {
          LanguageTool compilerTool = toolchain.getTool(compilerID);
          if ( compilerTool != null && compilerTool instanceof com.microchip.mplab.nbide.embedded.api.Compiler) {
            final com.microchip.mplab.nbide.embedded.api.Compiler compiler = 
                    (com.microchip.mplab.nbide.embedded.api.Compiler) compilerTool;
            // Posted with invokeLater, so these model updates run before the updateUIWithNewMacros
            // task the base class queues after this method returns.
            SwingUtilities.invokeLater(new Runnable(){
               @Override
               public void run() {
                        compiler.updateInternallyDefinedMacros(projectDescriptor.getProject(), conf,
                                macros, isDebug);
                        compiler.updateInternallyDefinedBuiltinFunctions(projectDescriptor.getProject(), conf,
                                builtinFunctions, isDebug);
                        compiler.updateInternallyDefinedIncludePaths(projectDescriptor.getProject(), conf,
                                includePaths, isDebug);
               }
            });
         }
      }
   }

/**
 * after macros, builtin functions or includes have been read for all source files, 
 * notify the UI
 */
@Override
protected void updateUIWithNewMacros() {
  // A missing project or a lookup without NativeProjectProvider skips the refresh quietly.
  Project project = projectDescriptor.getProject();
  if (project == null) {
     return;
  }
  NativeProjectProvider npv = project.getLookup().lookup(NativeProjectProvider.class);
  if (npv != null) {
     npv.fireFilesPropertiesChanged();
  }
}


   /**
    * Gives a chance to child classes to change the default
    * CompilerCmdParser.readCompilerMacros() method
    */
protected List<String> readMacros(String compilerAddress, String commandLine, File projectFolderFile) throws Exception {
         // An override must return the macro list for a single command line, because that list is
         // shared by every source file of the association.
         return CompilerCmdParser.readCompilerMacros(compilerAddress, commandLine, projectFolderFile);
      }

      /**
       * Gives a chance to child classes to change the default
       * CompilerCmdParser.readCompilerBuiltinFunctions() method
       */
protected List<String> readBuiltinFunctions(String compilerAddress, String commandLine, File projectFolderFile) throws Exception {
         // Same contract as readMacros; an exception thrown here aborts the current background
         // run.
         return CompilerCmdParser.readCompilerBuiltinFunctions(compilerAddress, commandLine, projectFolderFile);
      }

      /**
       * Gives a chance to child classes to change the default
       * CompilerCmdParser.readCompilerIncludePaths() method
       */
protected List<String> readIncludePaths(String compilerAddress, String commandLine, File projectFolderFile) throws Exception {
         // Same contract as readMacros; the list is passed to updateInternallyDefinedIncludePaths
         // per source file.
         return CompilerCmdParser.readCompilerIncludePaths(compilerAddress, commandLine, projectFolderFile);
      }
   }

package com.microchip.mplab.nbide.toolchainCommon.provider;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.CommandLineSourceFilesAssociation;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.CompilerMacrosProviderInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public abstract class CompilerMacrosAbstractProviderThreadBased implements CompilerMacrosProviderInterface {

   // state
   protected MakeConfigurationBook projectDescriptor;
   protected MakeConfiguration conf;
   private boolean isDebug;
   private Set<CommandLineSourceFilesAssociation> uniqueDebugCommandLines;
   private Set<CommandLineSourceFilesAssociation> uniqueProductionCommandLines;


   /**
    * Final so subclasses cannot skip the order of storing state, validating locations and only
    * then starting the background thread.
    */
   public final void process(MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
           Set<CommandLineSourceFilesAssociation> debugCommandLines,
           Set<CommandLineSourceFilesAssociation> productionCommandLines,
           boolean isDebug) {

      this.uniqueDebugCommandLines = debugCommandLines;
      this.uniqueProductionCommandLines = productionCommandLines;
      this.conf = conf;
      this.projectDescriptor = projectDescriptor;
      this.isDebug = isDebug;
      
      // Validation runs on the calling thread before any thread is started, so a bad compiler or
      // project location is reported without launching work.
      String errorMessage = parseCompilerAndProjectLocationData();
      if (null != errorMessage) {
         markFailed(errorMessage);
         return;
      }
      
      // A new thread is started per call; the fields it reads are overwritten by a later call, so
      // overlapping calls on one instance share state.
      Thread macroFinder = new Thread(new CompilerMacrosFinder());
      macroFinder.start();
   }
   
    
   /**
    * detects compiler executable and project location, as needed by abstract
    * implementations
    *
    * @return NULL if ok, or an error message
    */
   protected abstract String parseCompilerAndProjectLocationData();


   /**
    * reads macros from compilers and assigns them to the proper source files
    *
    * @param uniqueCommandLines command lines to be read
    * @param isDebug whether the command lines belong to the debug build
    * @throws Exception if anything abnormal was detected
    */
   protected abstract void computeMacrosMap(Set<CommandLineSourceFilesAssociation> uniqueCommandLines, boolean isDebug) throws Exception;


   /**
    * updates the UI to show new compiler macros (which have been attached to
    * the model by computeMacrosMap())
    */
   protected abstract void updateUIWithNewMacros();


   /**
    * when something cannot be done, mark it or log it somewhere the user can
    * see it
    *
    * @param explanation explaining to the user what happened
    */
    protected void markFailed(String explanation) {
        MPLABLogger.mplog.log(Level.SEVERE, explanation);
    }
    /**
     * thread that finds macros in the background
     */
    private class CompilerMacrosFinder implements Runnable {
        
        /**
         * analyze the commands, and update the UI when done.
         */
        @Override
        public void run() {

           try {
              // The build kind currently selected is computed first and the UI refreshed right
              // after, so the active configuration shows results before the other kind finishes.
              if (isDebug) {
                 computeMacrosMap(uniqueDebugCommandLines, isDebug);
                 notifyResults();
                 // The second pass is passed the opposite flag, so each command-line set is tagged
                 // with its own build kind.
                 computeMacrosMap(uniqueProductionCommandLines, !isDebug);
              } else {
                 computeMacrosMap(uniqueProductionCommandLines, isDebug);
                 notifyResults();
                 computeMacrosMap(uniqueDebugCommandLines, !isDebug);
              }
           } catch (Exception e) {
              markFailed(e.getLocalizedMessage());
           }
        }

        /**
         * use the Swing event queue so that the UI will
         * reflect any new macro findings
         */
        private void notifyResults() {
             // UI updates must run on the Swing event thread, not on this background thread.
             SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                   updateUIWithNewMacros();
                }
             });
          }
     
    }
}

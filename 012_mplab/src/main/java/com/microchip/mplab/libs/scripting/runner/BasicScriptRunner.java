/*
 * Runs script code against one javax.script engine, backed by Jython, on a single background
 * executor thread, and sends script output, errors and dialogs to registered message listeners.
 * The constructor creates the engine on that thread and wraps its context so that a user interrupt
 * aborts the next name lookup. It then binds helper objects ("msg", "log", the level names and the
 * primitives) and snapshots those names so the namespace can be reset later. Modules are loaded by
 * evaluating files and are remembered; before a function runs, any module file changed on disk
 * causes a reset and a reload of all of them. A ReentrantLock guards engine access, and submitCall
 * runs a task inline when the caller is the recorded execution thread, so that thread never waits
 * on itself. dismiss cleans up the Jython state, stops the executor and flushes the file log.
 */
package com.microchip.mplab.libs.scripting.runner;

import com.microchip.mplab.lib.scripting.DeviceInterface;
import com.microchip.mplab.lib.scripting.InterruptableObject;
import com.microchip.mplab.lib.scripting.ScriptMessageListener;
import com.microchip.mplab.lib.scripting.ScriptPrimitives;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.LogQueueException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;
import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.python.core.Py;
import org.python.core.PyString;
import org.python.core.PySystemState;

/**
 * This class is extensible base script runner. Derrived classes will need to
 * update it with scripting library functions. Also there should be generated
 * controller class, that defines type-specific interface for the created
 * scripting engine object.
 */

public class BasicScriptRunner {

    /**
     * These are indices into ScriptLogHandler.levels, not java.util.logging values: levels[5] is
     * Level.INFO and levels[7], used by LEVEL_SEVERE, is Level.SEVERE. ScriptWriter and the log
     * handler compare against them to choose between the output path and the error path.
     */
    public static int LEVEL_INFO = 5;      // These are defined due to Level not being derrived from int
    public static int LEVEL_SEVERE = 7;
    
    /**
     * The same set instance is handed to ScriptMessageHandler, so the "msg" object also sees
     * listeners added later. Because it is a HashSet, delivery order across listeners is
     * unspecified.
     */
    private final HashSet<ScriptMessageListener> listeners = new HashSet<>();
    /**
     * These writers become the engine's stdout and stderr in the constructor, so any text a script
     * prints goes through ScriptWriter.write.
     */
    public final ScriptWriter stdOutWriter = new ScriptWriter(LEVEL_INFO);
    public final ScriptWriter stdErrWriter = new ScriptWriter(LEVEL_SEVERE);
    public final FileLogger fl = new FileLogger();
    /**
     * Snapshot of the engine-scope bindings, taken at the end of the constructor and kept current
     * by PutCall; resetBindings restores the engine namespace to this map. It is null while the
     * constructor is still binding helpers, and PutCall tolerates that.
     */
    private HashMap<String, Object> engineBindings;

    private final ScriptMessageHandler msgHandler;
    private final ScriptLogHandler logHandler;
    private final InterruptAction action;
    private ExecutorService exService;
    private Color stdOutColor;
    /**
     * Serializes engine access between the executor thread and callers that use the engine
     * directly. It is reentrant, so code that already holds it can lock it again.
     */
    private final ReentrantLock engineLock = new ReentrantLock();
    /**
     * Static, so module loading is serialized across every runner in the JVM, not only this one,
     * while sys.path and the working directory are edited.
     */
    private static Object moduleLoadLock = new Object();
    private Color stdErrColor;
    /**
     * Function returns the created ScriptEngine. The call runs on the
     * executor thread.
     */
    public interface ScriptEngineCreator {
        public ScriptEngine createEngine();
    }

    /**
     * A lamda providing call() and possibly return a value.
     */
    public interface Functor {
      Object call();
    }

    /**
     * A lamda providing call() without returning a value.
     */
    public interface VoidFunctor {
      void call();
    }
    
    /**
     * Execute passed runnable outside of engineLock. If called in properly
     * unlocked context, reclock after the call is finished.
     * @param f Function to run.
     * @return Value returned by f.
     */
    public Object execFunctionOutsideEngineLock(Functor f) {
        // One unlock releases one hold of the lock. If the calling thread holds none, unlock
        // throws IllegalMonitorStateException and noLock records that nothing must be re-acquired
        // afterwards. Other threads can use the engine while f runs.
        boolean noLock = false;
        try { engineLock.unlock(); } catch (IllegalMonitorStateException e) { noLock = true; }

        try {
            return f.call();
        } finally {
            // Relocking also happens when f throws, so the caller's own finally-unlock stays
            // balanced.
            if (! noLock)
                engineLock.lock();
        }
    }

    /**
     * Same unlock, run, relock sequence as execFunctionOutsideEngineLock, for callbacks that
     * return nothing.
     */
    public void execProcOutsideEngineLock(VoidFunctor f) {
        boolean noLock = false;
        try { engineLock.unlock(); } catch (IllegalMonitorStateException e) { noLock = true; }

        try {
            f.call();
        } finally {
            if (! noLock)
                engineLock.lock();
        }
    }
    

    /**
     * dismiss sets this to null; hasObject and runMultiQueryDefaultFalse check for that.
     */
    protected ScriptEngine scriptEngine;
    private ScriptEngineCreator scriptEngineCreator;
    protected final ScriptPrimitives utils;
    protected String toolName;    //Name of the tool to be displayed in the outputs as a source of the msg.
    /**
     * An entry joins only after its file has been evaluated successfully, and a reload reuses the
     * same entry, so each file appears at most once and keeps its load order.
     */
    protected List<LoadModuleCall> loadedModules = new LinkedList<>(); ///All the loaded modules that should be reloaded if changed

    public final String PROPERTY_TO_ENABLE_ALWAYS_SHOWING_OUTPUT = "scripting-always-show-output";
    /**
     * True only when the system property named above is exactly "true"; output is then shown even
     * when the log handler's showOutput is off.
     */
    public final boolean alwaysShowOutput;

    /**
     * Optional. When set, engine operations record short trace messages into it, and a full error
     * report dumps it to a file.
     */
    public void setLogQueue(LogQueue<String> logQueue) {
        this.logQueue = logQueue;
    }

    public ReentrantLock getEngineLock() {
      return engineLock;
    }

    /**
     * Clears the engine scope and puts back the constructor snapshot plus any later put() entries,
     * dropping every name that loaded modules defined. reloadModulesIfNewer calls this under
     * engineLock before it re-evaluates every module.
     */
    public void resetBindings() {
        Bindings bindings = scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE);
        if (bindings != null) {
            bindings.clear();
            bindings.putAll(engineBindings);
        }
    }

    void shutdownAndAwaitTermination(ExecutorService pool) {
        // Runs CleanupCall on the executor thread and waits for it, so the Jython state of the
        // thread that ran scripts is cleaned. This has to happen before shutdown, because shutdown
        // rejects new tasks.
        submitCall(new CleanupCall(), true);

        pool.shutdown(); // Disable new tasks from being submitted

        // Waits up to 42 seconds for queued work to finish before escalating, then waits the same
        // time again after shutdownNow.
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(42, TimeUnit.SECONDS)) {
                // Interrupts the thread captured when the runner was built and raises the script
                // interrupt flag, so a running script can stop before shutdownNow interrupts the
                // executor thread.
                action.actionPerformed(null);
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(42, TimeUnit.SECONDS)) {
                    logHandler.error("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            logHandler.error(ie.getMessage());
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Call this last: the executor and the engine are dropped, so hasObject then reports false for
     * every name and no further calls can be submitted.
     */
    public void dismiss() {
        shutdownAndAwaitTermination(exService);
        flushLog();
        exService = null;
        scriptEngine = null;
    }

    public void flushLog() {
        fl.flushFile();
    }

    /**
     * The level given at construction decides whether written text takes the output path or the
     * error path.
     */
    public class ScriptWriter extends StringWriter {

        public int writerLogLevel;

        ScriptWriter(int level) {
            writerLogLevel = level;
        }

        @Override
        public void write(String str) {
            // Only write to the GUI if it is part active profile
            boolean logged = logHandler.log(writerLogLevel, str);
            // log prints to the listeners itself when output is shown and returns true in that
            // case, and this test checks that value so the text is not printed twice.
            if ((logHandler.showOutput || alwaysShowOutput) && !logged)
                writeRegadlessOfShowOutputValue(str);
        }

        /**
         * Bypasses both the logger and the showOutput switch. A LEVEL_INFO writer prints normal
         * output with a newline added; any other level goes through printErrorMessage, which turns
         * traceback lines into file links.
         */
        public void writeRegadlessOfShowOutputValue(String str) {
            if (writerLogLevel == LEVEL_INFO) {
              printScriptOutput(str + "\n", toolName, stdOutColor);
            } else {
                printErrorMessage(str, toolName);
            }
        }
    }




    ///This class is designed to facilitate messages and dialogs output from scripts to GUIs.
    public class ScriptMessageHandler {

        //TODO listener structure should be changed to get rid of listeners that require an update after some event: e.g. the project is open and active.
        private HashSet<ScriptMessageListener> listeners = new HashSet<>();

        /**
         * Bound into the engine as "msg". It keeps the runner's listener set itself rather than a
         * copy, so later addScriptMessageListener calls reach it.
         */
        public ScriptMessageHandler(HashSet<ScriptMessageListener> l) {
            listeners = l;
        }

        public int showDialog(int dialogType, String title, String propertyName, String message) {
            return showScriptDialog(dialogType, title, propertyName, message);
        }

        public int dlgYesNo(String message, String title) {
            // The dialog type code is passed to the listeners unchanged. The answer comes from the
            // last listener that is not a FileLogger, or is -1 if there is none.
            return showScriptDialog(12, title, "", message);
        }

        /**
         * Each listener gets the message as an error line linked to the given file and line.
         */
        public void printFileRef(String message, String title, String file, int line) {
            for (ScriptMessageListener l : listeners) {
                l.printErrorMessageWithLink(message, title, file, line);
            }
        }

        public int msg(String message, String title) {
            return showScriptDialog(36, title, "", message);
        }

        public void print(String output) {
            printScriptOutput(output, toolName, stdOutColor);
        }

        /**
         * rgb is a packed 0xRRGGBB value for java.awt.Color; for example, 0xFF0000 prints in red.
         */
        public void print(String output, int rgb) {
            printScriptOutput(output, toolName, new java.awt.Color(rgb));
        }

        public void printError(String output) {
            printErrorMessage(output, toolName);
        }

        /**
         * Like print, but the title picks the output tab instead of toolName.
         */
        public void printToTab(String output, String title) {
            printScriptOutput(output, title, stdOutColor);
        }

        /**
         * Offers the stop button to the toolbar; this has no effect when the runner was built
         * without a toolbar consumer.
         */
        public void enableStopButton() {
            action.enable();
        }


    }

    /**
     * Bound into the engine as "log". It maps script-visible integer levels to java.util.logging
     * levels and echoes messages to the listeners unless output is switched off.
     */
    public class ScriptLogHandler {

        /**
         * When this is off, routine messages go only to the logger, while error and warning still
         * force their text to be shown.
         */
        protected boolean showOutput = true;
        /**
         * levels and levelNames are parallel arrays: index i of one names index i of the other,
         * and every levelNum passed to log indexes levels.
         */
        private final Level[] levels = {Level.ALL, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.INFO, Level.OFF, Level.SEVERE, Level.WARNING};
        private final String[] levelNames = {"LEVEL_ALL", "LEVEL_CONFIG", "LEVEL_FINE", "LEVEL_FINER", "LEVEL_FINEST", "LEVEL_INFO", "LEVEL_OFF", "LEVEL_SEVERE", "LEVEL_WARNING"};

        // Publishes the level names to the script engine as their indices
        public ScriptLogHandler(BasicScriptRunner runner) {
            // For example, "LEVEL_ALL" gets 0, "LEVEL_INFO" 5 and "LEVEL_WARNING" 8, so a script
            // can call log.log(LEVEL_WARNING, text). This runs inside the runner constructor
            // before engineBindings exists; the final snapshot there still captures these names.
            int index = 0;
            for (String key : levelNames) {
               runner.put(key, index);
               index++;
            }
        }

        /**
         * Forwards only when the object a script has bound as "dev" implements DeviceInterface;
         * otherwise nothing happens.
         */
        public void setApiLogging(int l){
            Object dev = getObject("dev");
            if (dev instanceof DeviceInterface){
                ((DeviceInterface)dev).SetApiLogging(l);
            }
        }

        /**
         * Returns the position of the logger's current level in levels, for example 5 for
         * Level.INFO. A level not in the array, or null, gives 0, the same as LEVEL_ALL. Because
         * == compares identity, only these standard Level instances match.
         */
        public int getLogLevelThreshold() {
            int l = 0;
            Level mplabLevel = MPLABLogger.mplog.getLevel();

            for (Level e : levels) {
                if (e == mplabLevel)
                    return l;
                l++;
            }
            return 0;
        }

        // Call with the index of the level in levels
        public boolean log(int levelNum, String message)
        {
            // levelNum must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException
            // before anything is logged. The message reaches the logger whether or not output is
            // shown.
            MPLABLogger.mplog.log(levels[levelNum], message);
            message += "\n";
            if (showOutput || alwaysShowOutput)
            {
                // Only exactly LEVEL_INFO takes the normal output path; every other level,
                // including 0 used by debug, is printed through the error path.
                if (levelNum == LEVEL_INFO) {
                    printScriptOutput(message, toolName, stdOutColor);
                } else {
                    printErrorMessage(message, toolName);
                }
                // true tells ScriptWriter.write that the text has already been printed.
                return true;
            }
            return false;
        }

        /**
         * Index 0 is Level.ALL, so debug messages are logged at that level.
         */
        public void debug(String message)   { log(0, message); }
        public void info(String message)    { log(LEVEL_INFO, message); }
        public void error(String message)   {
            // Forces display for this one message and then restores the caller's setting.
            boolean outputWas = getShowOutput();
            setShowOutput(true);
            log(LEVEL_SEVERE, message);
            setShowOutput(outputWas);
        }

        public void warning(String message) {
            boolean outputWas = getShowOutput();
            setShowOutput(true);
            // Index 8 is Level.WARNING; display is forced and restored the same way as in error.
            log(8, message);
            setShowOutput(outputWas);
        }

        public void setShowOutput(boolean b) { showOutput = b; }
        public boolean getShowOutput()       { return showOutput; }
    }

    /**
     * Stop-button action tied to the thread that constructed the runner, not to the executor
     * thread.
     */
    private class InterruptAction extends AbstractAction {

        private final Thread thread;
        private final Consumer<AbstractAction[]> setToolbarActions;

        public InterruptAction(Thread thread, Consumer<AbstractAction[]> setToolbarActions) {
            this.thread = thread;
            this.setToolbarActions = setToolbarActions;
            putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/stop.png", false));
            putValue(Action.SHORT_DESCRIPTION, "Stop");
            // A thread that has already finished cannot be interrupted, so the button starts
            // disabled.
            if (!thread.isAlive()) {
                setEnabled(false);
            }
        }

        public void enable() {
            if (setToolbarActions != null) {
                setToolbarActions.accept(new AbstractAction[]{this});
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Besides interrupting the thread, this sets the shared InterruptableObject flag, so
            // the next engine name lookup through InterruptableScriptContext throws "Interrupted
            // by User". The action then disables itself.
            if (thread.isAlive()) {
                thread.interrupt();
                InterruptableObject.getInstance().setInterruptFlag(true);
                setEnabled(false);
            }
        }
    }

    public static BasicScriptRunner createBasicScriptRunner(ScriptEngineCreator engineCreator, ScriptMessageListener listener, Consumer<AbstractAction[]> setToolbarActions) {
        return new BasicScriptRunner(engineCreator, listener, setToolbarActions);
    }

    protected BasicScriptRunner(ScriptEngineCreator sec, ScriptMessageListener listener, Consumer<AbstractAction[]> setToolbarActions) {
        this.scriptEngineCreator = sec;
        alwaysShowOutput = "true".equals(System.getProperty(PROPERTY_TO_ENABLE_ALWAYS_SHOWING_OUTPUT, ""));
        // A single thread, so submitted calls run strictly one at a time in submission order.
        this.exService = Executors.newFixedThreadPool(1);
        // The engine is created on the executor thread and waited for, so the engine and the saved
        // pySystemState belong to that thread.
        this.scriptEngine = (ScriptEngine) submitCall(new CreateEngineCall(), true);
        // Replaces the engine's context with a fresh one, so the writers and every binding made
        // below go into the new context and interrupt checks apply to its lookups.
        this.scriptEngine.setContext(new InterruptableScriptContext());
        this.scriptEngine.getContext().setWriter(stdOutWriter);
        this.scriptEngine.getContext().setErrorWriter(stdErrWriter);
        toolName = "Scripting";   //Scripting is default tool name
        msgHandler = new ScriptMessageHandler(listeners);
        put("msg", msgHandler);
        logHandler = new ScriptLogHandler(this);
        put("log", logHandler);
        fl.initFileLog(stdOutWriter);
        utils = new ScriptPrimitives();
        utils.insertPrimitives(this);
        stdOutColor = new Color(0, 0, 0);
        // Captures the constructing thread as the one the stop button interrupts.
        action = new InterruptAction(Thread.currentThread(), setToolbarActions);
        addScriptMessageListener(listener);
        addScriptMessageListener(fl);

        // engineBindings is null until here, so PutCall skipped it for every name bound above;
        // copying the engine scope now captures them all for resetBindings.
        Bindings bindings = this.scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE);
        this.engineBindings = new HashMap<>();
        if (bindings != null) {
            this.engineBindings.putAll(bindings);
        }
    }

    /**
     * Reads the engine directly, without engineLock and without the executor.
     */
    public Object getObject(String name) {
        return scriptEngine.get(name);
    }

    /**
     * Context whose name lookups double as an interrupt checkpoint for running scripts.
     */
    class InterruptableScriptContext extends SimpleScriptContext {
        @Override
        public int getAttributesScope (String name) {
            InterruptableObject obj = InterruptableObject.getInstance();
            // The flag is cleared before throwing, so one stop press aborts one lookup. EvalCall
            // or ExecuteFunCall catch the RuntimeException and report it like any script error.
            if (obj != null && obj.getInterruptFlag()) {
                obj.setInterruptFlag(false);
                throw new RuntimeException("Interrupted by User");
            }
            // Call the class's method
            return super.getAttributesScope(name);
        }
    }


    /**
     * Reloads changed modules first so the names match the files on disk. It returns a copy, so
     * later engine changes do not alter the result.
     */
    public Set<String> getNames() {
        reloadModulesIfNewer();
        try {
            engineLock.lock();
            int scope = ScriptContext.ENGINE_SCOPE;
            return new HashSet<>(scriptEngine.getContext().getBindings(scope).keySet());
        } finally {
            engineLock.unlock();
        }
    }

    /**
     * Module names are file names without extension; because this is a HashSet, two files with the
     * same base name in different folders give a single entry.
     */
    public HashSet<String> getModuleList(){
        reloadModulesIfNewer();
        HashSet<String> modList = new HashSet<>();
        try {
          engineLock.lock();
          for (LoadModuleCall m : loadedModules)
              modList.add(m.moduleName);
        } finally {
          engineLock.unlock();
        }
        return modList;
    }

    /**
     * True only for a Boolean true result; an absent function, null, or any non-Boolean value such
     * as Integer 1 gives false.
     */
    public boolean runQueryDefaultFalse(String fn){
      Object o = executeFunctionIfPresent(fn);

      return (o != null) && (o instanceof Boolean) && ((boolean) o);
    }

    /**
     * For example, with fnName "canRun" and a module "MyTools", it tries "canRun" and then
     * "mytools_canRun", stopping at the first that returns true. Modules are tried in HashSet
     * order.
     */
    public boolean runMultiQueryDefaultFalse(String fnName){
        if (scriptEngine == null) return false;
        boolean retVal;
        HashSet<String> mods = getModuleList();
        // Functions can be both "project functions" or "scripts functions". Try both.

        retVal = runQueryDefaultFalse(fnName);
        if (retVal) return true;
        for (String m : mods){
            retVal = runQueryDefaultFalse(m.toLowerCase() + "_" + fnName);
            if (retVal) return true;
        }

        return false;
    }

    /**
     * Calls the bare hook and then each module-prefixed variant (the lowercased module name plus
     * "_"). Results are discarded and absent functions are skipped.
     */
    public void runMultiHook(String fnName){
      executeFunctionIfPresent(fnName);
        HashSet<String> mods = getModuleList();
        for (String m : mods){
            executeFunctionIfPresent(m.toLowerCase() + "_" + fnName);
        }
    }

    /**
     * Any non-null binding counts, not only functions.
     */
    public boolean hasObject(String functionName) {
        if (scriptEngine == null) return false;
        Object o = scriptEngine.get(functionName);
        return o != null;
    }

    /**
     * The thread that last ran an ExecuteFunCall or LoadModuleCall; submitCall compares against it
     * to detect nested calls.
     */
    private Thread execThread = null;

    public Object submitCall(Callable <Object> call, boolean wait) {
      /*
       * Do not submit call to executor service, if it is already executing a submitted call.
       * Can happen if, e.g., plugin functions are called from other plugin functions.
       */
      if (Thread.currentThread() == execThread) {
        // Runs inline because the single executor thread waiting on a task it queued itself would
        // never return: that task only starts after the current one ends.
        try {
          return call.call();
        } catch (Exception ex) {
          throw new ScriptControllerException(ex.getMessage());
        }
      }

      try {
        // A task's exception arrives as ExecutionException only when the caller waits, and then
        // only its message is kept in the ScriptControllerException.
        Future<Object> retVal = exService.submit(call);
        if (!wait) {
        // Fire-and-forget, so a failure inside the task is not reported to the caller; EvalCall
        // and ExecuteFunCall still log their own errors.
        return null;
        }
        return retVal.get();
      } catch (InterruptedException | ExecutionException ex) {
        throw new ScriptControllerException(ex.getMessage());
      }
    }

    /**
     * Checks if one of the reloaded files is newer than last run. If so, reload
     * all loaded modules.
     */
    public void reloadModulesIfNewer() {
        // For example, if a.py and b.py are loaded and only b.py was edited, the namespace is
        // reset and both files are evaluated again, so the names a.py defined are restored after
        // resetBindings clears them.
        boolean reloadAll = false;

        for (LoadModuleCall c: loadedModules) {
            // Compares the file's modification time with the time recorded at its last successful
            // load. A file that no longer exists has lastModified 0 and does not count as newer.
            if (c.isFileNewer()) {
                reloadAll = true;
                break;
            }
        }
        if (reloadAll) {
            try {
              engineLock.lock();
              resetBindings();    //Clean the namespace to load all the functions again. If only some module reloaded, its functions must be re-added and old ones removed.
            } finally {
              engineLock.unlock();
            }

            // Load all modules again
            for (LoadModuleCall c: loadedModules) {
                // Modules are reloaded in load order, so later modules can use names earlier ones
                // defined. When this runs inside ExecuteFunCall, each reload runs inline because
                // of the execThread check.
                submitCall(c, true);   //Block until all modules are reloaded.
            }
        }
    }

    /**
     * Execute given function only in case of its presence. Returned value is
     * null in case of absent function and value returned by the given function
     * otherwise
     */
    public Object executeFunctionIfPresent(String functionName, Object... params) {
        // Returns null both when the function is absent and when it returns null.
        if (!hasObject(functionName)) {
            return null;
        }

        // Runs in the calling thread, not on the executor.
        return executeFunction(functionName, params);
    }

    /**
     * Execute given function asynchronously. No value will be returned to the
     * caller. Normal use for the functions returning values is executeFunction.
     * This call can be used only for the functions returning no useful value.
     */
    public void submitFunctionCall(String functionName, Object... params) {
        // Queued on the executor behind earlier work; its result is dropped.
        ExecuteFunCall c = new ExecuteFunCall(functionName, params);
        submitCall(c, false);
    }
  
    /**
     * Execute given function in the calling thread and return the returned
     * value. In case of error the thrown exception will be pushed to the upper
     * level.
     */
    public Object executeFunction(String functionName, Object... params) {
      // Calls the task directly, so it runs in the calling thread under engineLock and sets
      // execThread to that thread.
      ExecuteFunCall c = new ExecuteFunCall(functionName, params);
      return c.call();
    }
  
    /**
     * Unlike executeFunction, this skips engineLock, the module reload check and execThread. It
     * still installs the engine thread's Jython system state for the calling thread and reports
     * failures the same way.
     */
    public Object executeUnlockedFunction(String functionName, Object... params) {
        try {
            Invocable inv = (Invocable) scriptEngine;
            if (logQueue != null)
                MPLABLogger.queueLog(Level.INFO, "ExecutingUnlockedFunction " + functionName, logQueue);
            Py.setSystemState(pySystemState);

            return inv.invokeFunction(functionName, params);
          } catch (ScriptException | NoSuchMethodException | RuntimeException ex) {
            logScriptException(ex);
            throw new ScriptControllerException(ex.getMessage());
          }
    }

    /**
     * Accepts Integer or BigInteger; a BigInteger wider than 64 bits keeps only its low 64 bits.
     * Any other type, including null, writes x to the error output and throws, so x should
     * describe the failed conversion.
     */
    public long objectToLong(Object o, String x) {
      if (o instanceof Integer) {
        return ((Integer) o).longValue();
      }

      if (o instanceof BigInteger) {
        return ((BigInteger) o).longValue();
      }
      stdErrWriter.write(x);
      throw new UnsupportedOperationException(x);
  }

  public boolean objectToBoolean(Object o, String x) {
        if (o instanceof Boolean)
          return (boolean)o;

        // A non-Boolean value is true when its numeric value is nonzero: Integer 0 gives false and
        // BigInteger 2 gives true.
        return 0 != objectToLong(o, x);
    }

  /**
   * Runs the PutCall in the calling thread, not on the executor, and prints a failure rather than
   * throwing it. The name is also added to engineBindings, so it survives resetBindings.
   */
  public void put (String name, Object primitive) {
      Callable <Object> c = new PutCall(name, primitive);
      try {
        c.call();
      } catch (Exception ex) {
        Exceptions.printStackTrace(ex);
      }
    }

  /**
   * Queued without waiting, so this returns null; evalAndWait returns the evaluation result.
   */
  public Object eval(String code) {
      Callable <Object> c = new EvalCall(code);
      return submitCall(c, false);
    }
  public Object evalAndWait(String code) {
      Callable <Object> c = new EvalCall(code);
      return submitCall(c, true);
    }

    public void addScriptMessageListener(ScriptMessageListener l) {
        listeners.add(l);
    }

    /**
     * Null listeners are skipped; every other listener gets the same text, title and color.
     */
    public void printScriptOutput(String output, String title, Color color) {
        for (ScriptMessageListener l : listeners) {
            if (l != null)
                l.printScriptOutput(output, title, color);
        }
    }

    public void printErrorMessageWithFile(String line, String title, String file, int lineNo)
    {
        for (ScriptMessageListener l : listeners) {
            l.printErrorMessageWithLink(line, title, file, lineNo);
         }
    }

    static BufferedWriter logWriter = null;

    // Detects 2 versions:
    //  e.g. ... in pathname.py at line number 29 (jython)
    //  and File \"pathname.py\", line 29 (python2)
    private final String errorLinkRegEx="^(.* in |\\s*File \\\")(.+\\.py)( at line number |\\\", line )(\\d+)(.*)$";
    /**
     * Jython system state of the executor thread, captured when the engine is created; function
     * calls install it on whichever thread runs them.
     */
    public PySystemState pySystemState;
    private LogQueue<String> logQueue;


    public void printErrorMessage(String message, String title) {
        // Splits on the platform line separator, so a multi-line traceback becomes one message per
        // line and each traceback line can become its own link.
        String[] lines = message.split(System.getProperty("line.separator"));

        for (ScriptMessageListener l : listeners) {
                for (String line : lines) {
                    if (line.matches(errorLinkRegEx)) {
                        //Extract the file and line
                        String filePath = line.replaceAll(errorLinkRegEx, "$2");
                        String number = line.replaceAll(errorLinkRegEx, "$4");
                        l.printErrorMessageWithLink(line, title, filePath, Integer.parseInt(number)); //Sends the message as link to the source file with linenumber
                    } else
                        l.printErrorMessage(line, title);
                }
        }
    }

    private int showScriptDialog(int dialogType, String title, String propertyName, String message) {
        // -1 is returned when no listener other than a FileLogger answers; when several listeners
        // answer, the last one in HashSet order wins.
        int r = -1; //Message will be shown with default answer
        for (ScriptMessageListener l : listeners) {
            if (l != null) {
                // FileLogger listeners are still shown the dialog, but their answer is ignored.
                if (l instanceof FileLogger)
                    l.showScriptDialog(dialogType, title, propertyName, message);
                else
                    r = l.showScriptDialog(dialogType, title, propertyName, message);
            }
        }
        return r;
    }

    private void logScriptException(Exception ex) {
        // With output off, only a short message is shown. For example, "Exception: bad value in
        // <script> at line number 3" is cut at the last " in " and then loses its 11-character
        // "Exception: " prefix, leaving "bad value".
        if (! logHandler.getShowOutput()) {
            String msg = ex.getMessage();
            if (ex instanceof ScriptException) {
                int idxIn = msg.lastIndexOf(" in ");
                if (idxIn != -1)
                    msg = msg.substring(0, idxIn);
                if (msg.startsWith("Exception: "))
                    msg = msg.substring(11);
            }
            stdErrWriter.writeRegadlessOfShowOutputValue(msg);
            return;
        }
        
        // With output on, the full stack trace is collected in memory so it can be written through
        // the error writer.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos, true);
        
        try {
            ex.printStackTrace(ps);
        } finally {
            // Always write it to error log.
            boolean outputWas = logHandler.getShowOutput();
            logHandler.setShowOutput(true);
            stdErrWriter.write(baos.toString());
            // The trace is followed by a dump of the log queue, when one is set.
            dumpLogQueue();
            logHandler.setShowOutput(outputWas);
        }
    }

    private void dumpLogQueue() {
        if (logQueue != null)
            try {
                // dumpQueue returns the name of the file it wrote, which is appended to the
                // report. A LogQueueException is ignored, so the error report still completes.
                String fileNameForLog = logQueue.dumpQueue();
                stdErrWriter.write(Bundle.LOG_QUEUE_DUMP_REPORT() + fileNameForLog);
            } catch (LogQueueException e) { }
    }

    /**
     * Binds one name both in the engine and in the engineBindings snapshot under engineLock, so a
     * later resetBindings keeps it.
     */
    private class PutCall implements Callable<Object> {
        private final String name;
        private final Object primitive;

        public PutCall(String name, Object primitive) {
            this.name = name;
            this.primitive = primitive;
        }

        @Override
        public Object call() {
            try {
              engineLock.lock();
              if (engineBindings != null)
                engineBindings.put(name, primitive);
              scriptEngine.put(name, primitive);
            } finally {
              engineLock.unlock();
            }
            return Optional.empty();
        }
    }

    private class EvalCall implements Callable<Object> {
        private final String code;
        /**
         * Longer code is logged as its first 15 characters plus "..."; for example, "print('hello
         * world')" becomes "print('hello wo...".
         */
        private final static int SHOW_CODE_LENGTH = 15;

        public EvalCall(String code) {
            this.code = code;
        }

        @Override
        public Object call() {
          try {
            try {
              engineLock.lock();
              if (logQueue != null)
                MPLABLogger.queueLog(Level.INFO,
                                "EvalCall " + (code.length() > SHOW_CODE_LENGTH ? code.subSequence(0, SHOW_CODE_LENGTH) + "..." : code), logQueue);
              // Evaluation and its trace logging happen under engineLock. Errors are logged and
              // rethrown as ScriptControllerException, so a waiting caller sees them and a
              // non-waiting caller only finds them in the log.
              return scriptEngine.eval(code);
            } finally {
              engineLock.unlock();
            }
          } catch (ScriptException | RuntimeException ex) {
            logScriptException(ex);
            throw new ScriptControllerException(ex.getMessage());
          }
        }
    }

    /**
     * Submitted to the executor by shutdownAndAwaitTermination, so it acts on the Jython state of
     * the thread that ran the scripts.
     */
    public class CleanupCall implements Callable<Object> {

        @Override
        public Object call() {
            try {
              engineLock.lock();
              PySystemState systemState = Py.getSystemState();
              // Calling cleanup on the system state disables further calling of jython methods, even though
              // Interpret objects are still working.
              systemState.cleanup();
            } finally {
              engineLock.unlock();
            }
            return null;
        }
    }

    public class CreateEngineCall implements Callable<Object> {

        @Override
        public Object call() {
            // Runs on the executor thread during construction; the system state read right after
            // the engine is created is kept for later function calls.
            Object o = scriptEngineCreator.createEngine();
            pySystemState = Py.getSystemState();
            return o;
        }
    }

    private class ExecuteFunCall implements Callable<Object> {
        private final String functionName;
        private final Object[] params;

        public ExecuteFunCall(String functionName, Object... params) {
            this.functionName = functionName;
            this.params = params;
        }

        @Override
        public Object call() {
            // execThread is set before reloading, so any module reload submitted below runs inline
            // instead of queuing behind this call.
            Invocable inv = (Invocable) scriptEngine;
            execThread = Thread.currentThread();
            try {
                // The reload happens before the lock is taken; reloadModulesIfNewer locks on its
                // own while it resets bindings.
                reloadModulesIfNewer();
                try {
                  engineLock.lock();
                    if (logQueue != null)
                        MPLABLogger.queueLog(Level.INFO, "ExecuteFunCall.call " + functionName, logQueue);

                    // Installs the Jython system state saved at engine creation for the current
                    // thread before invoking the function.
                    Py.setSystemState(pySystemState);
                    return inv.invokeFunction(functionName, params);
                } finally {
                  engineLock.unlock();
                }
            } catch (ScriptException | NoSuchMethodException | RuntimeException ex) {
                logScriptException(ex);
                throw new ScriptControllerException(ex.getMessage());
            }
        }
    }

    /**
     * Loads without re-evaluating: a file that is already loaded just returns its existing module
     * name.
     */
    public String loadModule(File f) {
      return loadModule(f, false);
    }

    /**
     * The lookup is done under engineLock, but evaluation is submitted afterwards and waited for.
     * If evaluation fails, ScriptControllerException is thrown and the file is not added to
     * loadedModules.
     */
    public String loadModule(File f, boolean reload) {
        LoadModuleCall modToLoad = null;
        try {
          engineLock.lock();
          try {
            for (LoadModuleCall c : loadedModules) {
              // Files are matched by canonical path, so different spellings of one path, such as
              // relative and absolute, find the same entry.
              if (f.getCanonicalPath().equals(c.f.getCanonicalPath())) {
                if (reload) {
                  // Reusing the existing entry keeps a single list entry per file after the
                  // reload.
                  modToLoad = c;
                  break;
                } else
                  return c.moduleName;
              }
            }
          } catch (IOException ex) {
            // If a canonical path cannot be resolved, the error is logged and a new entry is
            // created.
            logScriptException(ex);
          }

          if (modToLoad == null)
              modToLoad = new LoadModuleCall(f);
        } finally {
          engineLock.unlock();
        }
        submitCall(modToLoad, true);
        return modToLoad.moduleName;
    }

    /**
     * Remove extension from the filename
     */
    String removeFileExtension(String file)
    {
        // Cuts at the last dot only: "archive.tar.gz" gives "archive.tar", "Makefile" is
        // unchanged, and ".profile" gives "".
        int pos = file.lastIndexOf(".");
        if (pos == -1)
            return file;
        return file.substring(0, pos);
    }

    protected class LoadModuleCall implements Callable<Object> {
        public String moduleName;
        public File f;
        /// contains timestamp of imported files
        public long fileTimestamp;

        /**
         * A timestamp of 0 means never loaded. The module name is the file name without its last
         * extension; for example, "/x/pic_tools.py" gives "pic_tools".
         */
        public LoadModuleCall(File f) {
            this.f = f;
            fileTimestamp = 0;

            moduleName = f.toPath().getFileName().toString();
            moduleName = removeFileExtension(moduleName);
        }

        public boolean isFileNewer() {
            return f.lastModified() > fileTimestamp;
        }

        /**
         * Load the module by evaluating its content and update the module
         * timestamp
         */
        @Override
        public Object call() {
            execThread = Thread.currentThread();
            try {
                printErrorMessageWithFile(Bundle.loadingScriptFile(f.toString()), toolName, f.getAbsolutePath(), 1);
                try {
                  engineLock.lock();
                  // Holds engineLock and then the static moduleLoadLock, in that order, while
                  // sys.path is edited and the file is evaluated.
                  synchronized(moduleLoadLock) {
                      PySystemState systemState = Py.getSystemState();
                      String filePath = f.getParentFile().getPath();
                      PyString pyFilePath = Py.newString(filePath);

                      try {
                        // The file's folder is on sys.path only during evaluation, so imports of
                        // sibling files resolve while it runs; the finally below removes it even
                        // when evaluation fails.
                        systemState.path.add(pyFilePath);

                        // Sets the working directory to the file's folder, so relative paths used
                        // by the module resolve there.
                        systemState.setCurrentWorkingDir(f.getParentFile().getPath());

                        Object o;
                        try (BufferedReader br = Files.newBufferedReader(f.toPath())) {
                            // Tells the engine which file is being evaluated.
                            scriptEngine.put(javax.script.ScriptEngine.FILENAME, f
                                    .toString());
                            if (logQueue != null)
                                MPLABLogger.queueLog(Level.INFO, "LoadModuleCall " + f
                                        .getAbsolutePath(), logQueue);
                            o = scriptEngine.eval(br);
                        }

                        // The timestamp is recorded only after a successful eval, so an existing
                        // entry whose reload failed still counts as newer at the next check.
                        fileTimestamp = f.lastModified();
                        // A reload reuses the same object, which contains finds, so the entry is
                        // not added twice.
                        if (!loadedModules.contains(this)) {
                          loadedModules.add(this);
                        }
                        return o;
                      } finally {
                          systemState.path.remove(pyFilePath);
                      }
                  }
                } finally {
                  engineLock.unlock();
                }
            } catch (ScriptException | IOException | RuntimeException ex) {
                // Read errors are caught along with script errors; all of them are logged and
                // rethrown with their message.
                logScriptException(ex);
                throw new ScriptControllerException(ex.getMessage());
            }
        }
    }
}

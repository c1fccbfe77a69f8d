package com.microchip.mplab.nbide.embedded.makeproject.api;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.nbide.loader.LoadNotification;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.netbeans.modules.nativeexecution.api.ExecutionListener;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * The one place project actions (build, run, debug, program, ...) go through; observers register
 * here for the actions they care about, by name ("Program", "Run", "Debug", "Upload",
 * "DownloadImage", ...).
 */
public class ProjectActionSupport {

    private static final ProjectActionSupport instance = new ProjectActionSupport();

    private final Map<String, List<Observer>> projectActionEventListeners = new ConcurrentHashMap<>();
    /**
     * A default RequestProcessor runs one task at a time, so tasks posted here never run at once
     * with each other.
     */
    private final RequestProcessor rp = new RequestProcessor(ProjectActionSupport.class);

    public static ProjectActionSupport getInstance() {
        return instance;
    }

    /**
     * The observer is updated when an action of one of the names is carried out.
     */
    public void addProjectActionEventListener(Observer observer, String[] eventNames) {
        for (String name : eventNames) {
            // Copy-on-write lists let observers register while perform iterates them. An observer
            // registered twice for a name is updated twice.
            projectActionEventListeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(observer);
        }
    }

    /**
     * Carries out the actions one after the other, off the caller's thread, each in the output tab
     * of its name: a LOAD loads its image into the project's assembly (for debugging when the event
     * says so) and tells the LoadNotification's observers; any other goes to the handler of the
     * first registered ProjectActionHandlerFactory that can handle it. The next action starts when
     * one finishes with 0.
     */
    public void fireActionPerformed(final ProjectActionEvent[] paes) {
        rp.post(new Runnable() {
            @Override
            public void run() {
                // A sequence always starts at its first event.
                perform(paes, 0);
            }
        });
    }

    private void perform(final ProjectActionEvent[] paes, final int index) {
        if (index >= paes.length) {
            return;
        }
        ProjectActionEvent pae = paes[index];
        // Observers are told before the action runs, even if it then fails or finds no handler.
        for (Observer observer : projectActionEventListeners.getOrDefault(pae.getActionName(), Collections.<Observer>emptyList())) {
            observer.Update(pae);
        }
        // With false, an open tab of the same name is reused instead of opening a new one.
        InputOutput io = IOProvider.getDefault().getIO(pae.getActionName(), false);
        if (pae.getType() == ProjectActionEvent.PredefinedType.LOAD) {
            // A LOAD runs on this thread. The next action follows only when the load succeeds.
            if (load(pae, io)) {
                perform(paes, index + 1);
            }
            return;
        }
        ProjectActionHandler handler = null;
        for (ProjectActionHandlerFactory factory : Lookup.getDefault().lookupAll(ProjectActionHandlerFactory.class)) {
            if (factory.canHandle(pae.getType(), pae.getConfiguration())) {
                handler = factory.createHandler();
                break;
            }
        }
        if (handler == null) {
            io.getErr().println("No handler for " + pae.getType() + " (" + pae.getActionName() + ")");
            // With no handler the sequence stops here, and the remaining actions never run.
            return;
        }
        handler.init(pae, paes);
        // The listener is added before execute, so a handler that finishes at once still starts
        // the next action.
        handler.addExecutionListener(new ExecutionListener() {
            @Override
            public void executionStarted(int pid) {
            }

            @Override
            public void executionFinished(int rc) {
                // A non-zero exit code ends the sequence. The next step is posted back to rp
                // rather than run on the handler's thread.
                if (rc == 0) {
                    rp.post(new Runnable() {
                        @Override
                        public void run() {
                            perform(paes, index + 1);
                        }
                    });
                }
            }
        });
        handler.execute(io);
    }

    private boolean load(ProjectActionEvent pae, InputOutput io) {
        AssemblyProvider provider = pae.getProject().getLookup().lookup(AssemblyProvider.class);
        Assembly assembly = provider != null ? provider.getAssembly() : null;
        Loader loader = assembly != null ? assembly.getLookup().lookup(Loader.class) : null;
        // A project with no assembly provider, no assembly or no loader cannot load. The sequence
        // stops here.
        if (loader == null) {
            io.getErr().println("No device to load " + pae.getExecutable() + " into");
            return false;
        }
        try {
            io.getOut().println("Loading " + String.join(", ", pae.getLoadableFiles()));
            // Every loadable file is loaded, not only the executable shown in the messages.
            loader.Load(pae.getLoadableFiles(), null, pae.isDebug(), null);
            // the windows that show the loaded image (dashboard, memory views) follow "Load" events
            Lookup.getDefault().lookup(LoadNotification.class).Notify(new ProjectActionEvent(pae.getProject(),
                    ProjectActionEvent.PredefinedType.LOAD, "Load", pae.getExecutable(), pae.getConfiguration(), pae.getProfile(), pae.isDebug(), false));
            // The notification above always uses the name "Load", whatever the original action was
            // called.
            return true;
        } catch (Exception ex) {
            // Some exceptions have no message, so toString is printed instead to keep the error
            // visible.
            io.getErr().println(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            return false;
        }
    }
}

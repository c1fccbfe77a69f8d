/*
 * Lets the user save the target device's memory to a HEX file for the main project. The action
 * chooses and confirms an output file in actionPerformed, stores it in a field, and then fires a
 * NetBeans main-project-sensitive delegate. That delegate calls enable to decide whether the
 * action is available and perform to run the upload. perform reads memory through the project's
 * debugger when that debugger can upload, otherwise through the programmer, and a callback writes
 * the result with the assembly's Loader. Programmer session events and hot-project property events
 * re-run enable on the event queue, so the menu state follows the sessions that are running.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import com.microchip.mplab.debugger.mdb.Callback;
import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.loader.LoadNotification;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.UploadTargetToFileAction")
@ActionRegistration(displayName = "#LBL_UploadTargetToFileAction", lazy = false)
@ActionReference(path = "Menu/RunProject", position = 720)
public class UploadTargetToFileAction implements Action, ProjectActionPerformer, PropertyChangeListener {

    /**
     * Every Action method of this class forwards to this delegate, so enablement, icons and
     * listeners all live on one object.
     */
    private Action delegate;
    /**
     * Written by actionPerformed and read later by the upload callback in perform; while it is
     * still null the callback skips saving but still sends the load notification.
     */
    private File file = null;

    public UploadTargetToFileAction() {
        super();
        // The delegate is built with this object as its ProjectActionPerformer, so it asks enable
        // for its state and calls perform with the main project.
        this.delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(this,
                NbBundle.getMessage(UploadTargetToFileAction.class, "LBL_UploadTargetToFileAction"),  //NOI18N
                ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Read24.gif", false)); //NOI18N
        // Sets the small menu icon, separate from the larger icon passed to the factory above.
        this.delegate.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Read.gif", false)); //NOI18N
        this.delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Read.gif"); //NOI18N
        // Registering with both the programmer and HotProject is what lets propertyChange refresh
        // the enabled state when sessions or the hot project change.
        MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
        HotProject.addPropertyChangeListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser dlg = new JFileChooser();
        // Only the ".hex" filter is offered, and "memory.hex" is the name pre-filled in the save
        // dialog.
        dlg.setAcceptAllFileFilterUsed(false);
        dlg.setFileFilter(new FileNameExtensionFilter("HEX file", "hex"));
        dlg.setSelectedFile(new File("memory.hex"));

        if(dlg.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // The choice is kept in the field because the save happens later, inside the asynchronous
        // callback built in perform.
        file = dlg.getSelectedFile();
        // Overwrite needs confirmation; only OK proceeds, so closing the dialog aborts too.
        if(file.exists()) {
            String msg = String.format(NbBundle.getMessage(UploadTargetToFileAction.class, "ERR_HexFileExists"), file.getPath());
            DialogDescriptor dd = new DialogDescriptor(msg, "Write HEX File");
            DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
            if(dd.getValue() != NotifyDescriptor.OK_OPTION) {
                return;
            }
        }
        this.delegate.setEnabled(false); //prevent another upload action.
        // Hands the event to the main-project delegate, which in turn calls perform; the file has
        // to be chosen first because the callback depends on it.
        this.delegate.actionPerformed(e);
    }

    /**
     * The Action methods from here to removePropertyChangeListener only pass through to the
     * delegate.
     */
    public Object getValue(String key) {
        return this.delegate.getValue(key);
    }

    public void putValue(String key, Object value) {
        this.delegate.putValue(key, value);
    }

    public void setEnabled(boolean b) {
        this.delegate.setEnabled(b);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.delegate.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.delegate.removePropertyChangeListener(listener);
    }

    /**
     * Checks run in order and the first failing one returns false: no project, embedded member
     * project, a missing or library configuration, a simulator tool, a running programmer session,
     * or a debugger session that is busy or cannot upload.
     */
    public boolean enable(Project project) {
        if(project == null) {
            return false;
        }

        if(EmbeddedProjectSupport.isEmbeddedMemberProject(project)) {
            return false;
        }

        if (project instanceof MakeProject) {
            MakeConfiguration config = ((MakeProject)project).getActiveConfiguration();
            if(config == null || config.isLibraryConfiguration()) {
                return false;
            }
        }

        //skip simulator
        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if(assemblyProvider != null) {
            Assembly assembly = assemblyProvider.getAssembly();
            // The tool flavor is compared without regard to case, so "Simulator" and "SIMULATOR"
            // both disable the action.
            if(assembly != null && assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
                return false;
            }
        }

        //if a programmer session is running for this project
        for(MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions()) {
            // Any programmer session already open on this project blocks a second upload.
            if(ps.GetProject().equals(project)) {
                return false;
            }
        }

        //if a debugger session of this project cannot upload now
        for(Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
            if(pae.getProject().equals(project)) {
                MdbDebugger dbg = ds.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
                // A debugger session only allows the upload while the target is STOPPED or READY,
                // so a running target keeps the action disabled.
                if(dbg == null || (dbg.getState() != MCDebugger.State.STOPPED && dbg.getState() != MCDebugger.State.READY)) {
                    return false;
                }
                if(!dbg.canUpload()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void perform(final Project project) {
        // Passing false to getIO reuses the output tab with this name if one already exists,
        // instead of opening a new tab.
        final InputOutput io = IOProvider.getDefault().getIO(NbBundle.getMessage(UploadTargetToFileAction.class, "CTL_UploadTabName"), false);
        // The upload reports back through this callback: code 0 saves memory to the chosen file,
        // code 1 prints ERR_NoDebugHexFile, and any other code writes nothing. In every case it
        // then sends the load notification.
        Callback done = new Callback() {
            public void Do(int code) {
                if(file != null) {
                    if(code == 0) {
                        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
                        if(assemblyProvider != null) {
                            Assembly assembly = assemblyProvider.getAssembly();
                            if(assembly != null) {
                                Loader loader = assembly.getLookup().lookup(Loader.class);
                                if(loader != null) {
                                    try {
                                        io.getOut().println(NbBundle.getMessage(UploadTargetToFileAction.class, "CTL_GenerateHexFileStart"));
                                        // The second argument is the inverse of the
                                        // EXPORT_MINIMAL_MEMORY_IMAGE preference, which defaults
                                        // to false, so true is passed unless that preference is
                                        // set.
                                        loader.Save(file.getPath(), !NbPreferences.root().getBoolean("EXPORT_MINIMAL_MEMORY_IMAGE", false));
                                        io.getOut().println(NbBundle.getMessage(UploadTargetToFileAction.class, "CTL_GenerateHexFileDone"));
                                    } catch(Exception e) {
                                        // A failed save is reported on the tab's error stream with
                                        // its stack trace and is not rethrown, so the notification
                                        // below still runs.
                                        io.getErr().println(NbBundle.getMessage(UploadTargetToFileAction.class, "ERR_GenerateHexFile"));
                                        e.printStackTrace(io.getErr());
                                    }
                                }
                            }
                        }
                    } else if(code == 1) {
                        io.getErr().println(NbBundle.getMessage(UploadTargetToFileAction.class, "ERR_NoDebugHexFile"));
                    }
                }

                // notify of upload, even if error
                LoadNotification note = Lookup.getDefault().lookup(LoadNotification.class);
                if(note != null) {
                    note.Notify(new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, "Upload", null, null, null, false, true));
                }
            }
        };

        // A debugger session that belongs to the project is preferred; when there is none, or it
        // cannot upload, the programmer does the upload.
        MdbDebugger dbg = getDebugger(project);
        if(dbg != null && dbg.canUpload()) {
            dbg.upload(done);
        } else {
            SwingUtilities.invokeLater(new Runnable() { //do on event queue
                public void run() {
                    MdbProgrammer.GetProgrammer().Upload(project, io, done);
                }
            });
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();
        // For programmer begin and end events the new value is the session, and its project is
        // re-checked; enable and setEnabled run later on the Swing event queue.
        if(pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) || pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
            MdbProgrammer.Session s = (MdbProgrammer.Session)evt.getNewValue();
            final Project pjt = s.GetProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        } else if(pname.startsWith("hot.")) {
            final Project pjt = HotProject.getProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    //returns null if no debugger session belongs to the project
    private MdbDebugger getDebugger(Project prj) {
        // The first session whose project matches decides the result, and the value can still be
        // null when that session's engine has no MdbDebugger in its lookup.
        for(Session s : DebuggerManager.getDebuggerManager().getSessions()) {
           ProjectActionEvent p = s.lookupFirst(null, ProjectActionEvent.class);
           if(p.getProject().equals(prj)) {
              return s.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
           }
        }
        return null;
    }
}

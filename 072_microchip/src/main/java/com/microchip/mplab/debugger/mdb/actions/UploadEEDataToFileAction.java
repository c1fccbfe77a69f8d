/*
 * Saves the target device's EEData memory, or its FlashData memory when it has no EEData, to a HEX
 * file the user picks, once an upload through the debugger or programmer completes.
 * actionPerformed asks for the file and stores it in the shared file field, then forwards to the
 * main-project-sensitive delegate, which consults enable and calls perform with the main project.
 * perform starts the upload and hands it a callback that writes the file with the assembly's
 * Loader and then raises a load notification. propertyChange recomputes enablement when a
 * programmer session begins or ends or a hot-project property changes.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.Callback;
import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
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
import java.util.ArrayList;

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
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

@ActionID(category = "Debug", id = "com.microchip.mplab.debugger.mdb.actions.UploadEEDataToFileAction")
@ActionRegistration(displayName = "#LBL_UploadEEDataToFileAction", lazy = false)
@ActionReference(path = "Menu/RunProject", position = 740)
public class UploadEEDataToFileAction implements Action, ProjectActionPerformer, PropertyChangeListener {
    /**
     * Main-project-sensitive action holding the enabled state, name and icons. Every Action method
     * below forwards to it, and it calls back into enable and perform because this class is its
     * performer.
     */
    private Action delegate;
    /**
     * Path chosen in the latest actionPerformed, read later by perform's completion callback, so
     * it must be set before the upload finishes. While it is null the callback skips writing and
     * only sends the notification.
     */
    private File file = null;

    /**
     * Building the delegate with this as performer routes enable and perform here; the two
     * listener registrations make propertyChange fire for programmer sessions and hot-project
     * changes.
     */
    public UploadEEDataToFileAction() {
        delegate = MainProjectSensitiveActions.mainProjectSensitiveAction(
                this,
                NbBundle.getMessage(UploadEEDataToFileAction.class, "LBL_UploadEEDataToFileAction"), // NOI18N
                ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Read24.gif", false));
        // The small icon and iconBase are set to Read.gif, separately from the Read24.gif image
        // given to the factory.
        delegate.putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/microchip/mplab/debugger/mdb/resources/Read.gif", false)); // NOI18N
        delegate.putValue("iconBase", "com/microchip/mplab/debugger/mdb/resources/Read.gif"); // NOI18N

        MdbProgrammer.GetProgrammer().AddProgrammerListener(this);
        HotProject.addPropertyChangeListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the HEX filter is offered because the accept-all filter is turned off, and
        // memory.hex is proposed as the name.
        JFileChooser dlg = new JFileChooser();
        dlg.setAcceptAllFileFilterUsed(false);
        dlg.setFileFilter(new FileNameExtensionFilter("HEX file", "hex"));
        dlg.setSelectedFile(new File("memory.hex"));
        if (dlg.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return; // user cancelled the file chooser
        }
        file = dlg.getSelectedFile();
        // An existing file is overwritten only after the user confirms with OK in a dialog showing
        // the ERR_HexFileExists message formatted with the path.
        if (file.exists()) {
            String msg = String.format(
                    NbBundle.getMessage(UploadEEDataToFileAction.class, "ERR_HexFileExists"),
                    file.getPath());
            DialogDescriptor dd = new DialogDescriptor(msg, "Write HEX File"); // NOI18N
            DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
            // Only OK_OPTION continues, and the existing file is overwritten. Any other dialog
            // result stops here.
            if (dd.getValue() != NotifyDescriptor.OK_OPTION) {
                return; // user declined to overwrite the existing file
            }
        }

        // Disabled before forwarding so a second upload can't be started meanwhile; within this
        // class it comes back on through propertyChange, which re-evaluates enable.
        delegate.setEnabled(false);
        delegate.actionPerformed(e);
    }

    /**
     * These Action methods all forward to the delegate, so menus and listeners see the delegate's
     * state.
     */
    @Override
    public Object getValue(String key) {
        return delegate.getValue(key);
    }

    @Override
    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

    @Override
    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    @Override
    public boolean enable(Project project) {
        if (project == null)
            return false;

        if (EmbeddedProjectSupport.isEmbeddedMemberProject(project))
            return false;

        if (project instanceof MakeProject) {
            final MakeConfiguration config = ((MakeProject)project).getActiveConfiguration();
            if (config == null || config.isLibraryConfiguration()) return false;
        }

        final AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            final Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null) {
                // Simulator tool flavors are rejected in any letter case; with no AssemblyProvider
                // or no assembly, this and the device check are skipped.
                if (assembly.GetToolFlavor().equalsIgnoreCase("simulator")) // NOI18N
                    return false;
                final xPIC pic = assembly.GetDevice();
                // The device needs at least one of the two memories perform can save; a device
                // with only FlashData still qualifies.
                if (!pic.hasEEData() && !pic.hasFlashData()) {
                    return false;
                }
            }
        }

        // A programmer session on the same project blocks the action until it ends, an event
        // propertyChange observes.
        for (MdbProgrammer.Session ps : MdbProgrammer.GetProgrammer().GetSessions())
            if (ps.GetProject().equals(project))
                return false;

        // For a debug session on this project, upload is allowed only through an MdbDebugger that
        // is STOPPED or READY and reports canUpload; a project with no debug session passes this
        // loop.
        for (Session ds : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent pae = ds.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(project)) {
                final MdbDebugger dbg = ds.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
                if (dbg == null || (dbg.getState() != MCDebugger.State.STOPPED &&
                        dbg.getState() != MCDebugger.State.READY) || !dbg.canUpload())
                    return false;
            }
        }

        return true;
    }

    @Override
    public void perform(final Project project) {
        // The false argument has IOProvider reuse an existing tab with this name rather than open
        // a new one.
        final InputOutput io = IOProvider.getDefault().getIO(NbBundle.getMessage(
                UploadEEDataToFileAction.class, "CTL_UploadTabName"), false); // NOI18N

        Callback done = new Callback() {
            @Override
            public void Do(int code) {
                // The file is written only when a path was chosen and the project has an assembly
                // with a Loader; a missing piece skips straight to the notification.
                if (file != null) {
                    final AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
                    if (assemblyProvider != null) {
                        final Assembly assembly = assemblyProvider.getAssembly();
                        if (assembly != null) {
                            final Loader loader = assembly.getLookup().lookup(Loader.class);
                            if (loader != null) {
                                try {
                                    io.getOut().println(NbBundle.getMessage(UploadEEDataToFileAction.class, "CTL_GenerateHexFileStart")); // NOI18N

                                    final xPIC pic = assembly.GetDevice();
                                    final ArrayList<Class<? extends MemoryModel>> mems = new ArrayList<>();
                                    // EEData takes precedence, so a device with both memories gets
                                    // only EEData in the file; with neither, the list passed to
                                    // Save is empty.
                                    if (pic.hasEEData()) {
                                        mems.add(EEData.class);
                                    }
                                    else if (pic.hasFlashData()) {
                                        mems.add(FlashData.class);
                                    }

                                    loader.Save(file.getPath(), mems);

                                    io.getOut().println(NbBundle.getMessage(UploadEEDataToFileAction.class, "CTL_GenerateHexFileDone")); // NOI18N

                                } catch (Exception ex) {
                                    // An exception from the device lookup or the save is printed
                                    // with its stack trace on the error stream, and the callback
                                    // still goes on to the notification.
                                    io.getErr().println(NbBundle.getMessage(UploadEEDataToFileAction.class, "ERR_GenerateHexFile")); // NOI18N
                                    ex.printStackTrace(io.getErr());
                                }
                            }
                        }
                    }
                }

                // The LOAD notification named Upload is sent whether or not a file was written,
                // provided a LoadNotification service is registered.
                LoadNotification note = Lookup.getDefault().lookup(LoadNotification.class);
                if (note != null)
                    note.Notify(new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, "Upload", null, null, null, false, true));
            }
        };

        MdbDebugger dbg = getDebugger(project);
        if (dbg != null && dbg.canUpload())
            dbg.upload(done);
        else {
            // The programmer upload is queued on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MdbProgrammer.GetProgrammer().Upload(project, io, done);
                }
            });
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String pname = evt.getPropertyName();

        if (pname.equals(MdbProgrammer.BEGIN_PROGRAM_SESSION) || pname.equals(MdbProgrammer.END_PROGRAM_SESSION)) {
            final MdbProgrammer.Session s = (MdbProgrammer.Session)evt.getNewValue();
            final Project pjt = s.GetProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
        else if (pname.startsWith("hot.")) { // NOI18N
            final Project pjt = HotProject.getProject();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    delegate.setEnabled(enable(pjt));
                }
            });
        }
    }

    /**
     * Returns the MdbDebugger of the first debug session whose ProjectActionEvent names prj, which
     * is null when that session's engine has none; null when no session matches.
     */
    private MdbDebugger getDebugger(Project prj) {
        for (Session s : DebuggerManager.getDebuggerManager().getSessions()) {
            ProjectActionEvent p = s.lookupFirst(null, ProjectActionEvent.class);
            if (p.getProject().equals(prj)) {
                return s.getCurrentEngine().lookupFirst(null, MdbDebugger.class);
            }
        }

        return null;
    }
}

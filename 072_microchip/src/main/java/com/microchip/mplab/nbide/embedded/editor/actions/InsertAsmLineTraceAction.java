/*
 * Editor action that puts an assembly trace macro line above the caret's line. The platform calls
 * createContextAwareInstance with the editor's lookup to get an instance bound to that file's
 * EditorCookie and owning project. isEnabled checks that project's active configuration for
 * instrumented trace support. actionPerformed builds the text and runs InsertMacro under the
 * document lock.
 */
package com.microchip.mplab.nbide.embedded.editor.actions;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.nbide.embedded.editor.InsertMacro;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.StyledDocument;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.text.NbDocument;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class InsertAsmLineTraceAction extends AbstractAction implements ContextAwareAction {

    /**
     * Editor of the file this instance was made for; only the two-argument constructor sets it.
     */
    private EditorCookie context;

    public InsertAsmLineTraceAction() {
        // The display name is read from this package's resource bundle under this key.
        putValue(NAME, NbBundle.getMessage(InsertCLineTraceAction.class, "CTL_InsertAsmLineTraceAction"));
    }

    public InsertAsmLineTraceAction(Project project, EditorCookie context) {
        this();
        this.context = context;
        if (project != null) {
            // Kept in the action's key-value store under "project", where isEnabled reads it back;
            // without it the action stays disabled.
            putValue("project", project);
        }
    }

    @Override
    public boolean isEnabled() {
        boolean result = false;
        try {
            Project project = (Project) getValue("project");
            if (project != null && project instanceof MakeProject) {
                AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
                if (provider != null) {
                    Assembly assembly = provider.getAssembly(((MakeProject) project).getActiveConfiguration().getName());
                    if (assembly != null) {
                        StreamingDataCapabilitiesInterface sdc = assembly.lookup(StreamingDataCapabilitiesInterface.class);
                        if (sdc != null && sdc.isInstrumentedTraceSupported()) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            result = false;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        StyledDocument doc = context.getDocument();
        // The trailing line separator makes the macro a line of its own, and BeforeLine puts it at
        // the start of the caret's line, pushing that line down.
        InsertMacro im = new InsertMacro(
                "__TRACE id" + System.getProperty("line.separator"),
                context,
                InsertMacro.InsertPosition.BeforeLine);
        NbDocument.runAtomic(doc, im);
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        FileObject fo = actionContext.lookup(FileObject.class);
        EditorCookie cookie = actionContext.lookup(EditorCookie.class);
        // Ties the new instance to the project that owns the edited file, so isEnabled can check
        // that project's configuration.
        Project project = FileOwnerQuery.getOwner(fo);
        return new InsertAsmLineTraceAction(project, cookie);
    }
}

/*
 * Editor action that puts a C trace statement line above the caret's line.
 * createContextAwareInstance binds a new instance to the editor's EditorCookie and the file's
 * owning project. isEnabled allows it only when that project's active configuration supports
 * instrumented trace. actionPerformed hands the statement to InsertMacro, run atomically on the
 * document.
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

public final class InsertCLineTraceAction extends AbstractAction implements ContextAwareAction {

    /**
     * Editor to insert into; the no-argument instance leaves it null and is meant only to carry
     * the name.
     */
    private EditorCookie context;

    public InsertCLineTraceAction() {
        // Looks up the menu label in the resource bundle of this class's package.
        putValue(NAME, NbBundle.getMessage(InsertCLineTraceAction.class, "CTL_InsertCLineTraceAction"));
    }

    public InsertCLineTraceAction(Project project, EditorCookie context) {
        this();
        this.context = context;
        if (project != null) {
            // Stored as an action value so isEnabled can find it; a file with no owning project
            // leaves the action disabled.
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
    public void actionPerformed(ActionEvent e) {
        StyledDocument doc = context.getDocument();

        // Builds a full C statement ending in the platform line separator. It is inserted at the
        // start of the caret's line, so the statement sits just above it.
        InsertMacro im = new InsertMacro(
                "__TRACE(id);" + System.getProperty("line.separator"),
                context,
                InsertMacro.InsertPosition.BeforeLine);
        // Runs the line lookup and the insert under the document lock, so no other edit can shift
        // offsets between them.
        NbDocument.runAtomic(doc, im);
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        FileObject fo = actionContext.lookup(FileObject.class);
        EditorCookie cookie = actionContext.lookup(EditorCookie.class);
        Project project = FileOwnerQuery.getOwner(fo);
        return new InsertCLineTraceAction(project, cookie);
    }
}

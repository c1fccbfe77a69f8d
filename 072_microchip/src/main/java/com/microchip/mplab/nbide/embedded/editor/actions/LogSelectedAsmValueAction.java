/*
 * Editor action that adds an assembly log macro for the selected text on a new line below the
 * caret's line. createContextAwareInstance makes an instance tied to the editor and the file's
 * project. isEnabled gates it on the project's instrumented trace support. actionPerformed reads
 * the selection from the first open pane and runs InsertMacro with AfterLine under the document
 * lock.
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
import javax.swing.JEditorPane;
import javax.swing.text.StyledDocument;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.text.NbDocument;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class LogSelectedAsmValueAction extends AbstractAction implements ContextAwareAction {

    /**
     * Editor holding both the selection and the target document; only the two-argument constructor
     * sets it.
     */
    private EditorCookie context;

    public LogSelectedAsmValueAction() {
        // The label is read from the resource bundle of this package under the key shown.
        putValue(NAME, NbBundle.getMessage(InsertCLineTraceAction.class, "CTL_LogSelectedAsmValueAction"));
    }

    public LogSelectedAsmValueAction(Project project, EditorCookie context) {
        this();
        this.context = context;
        if (project != null) {
            // isEnabled reads this action value back; a missing project means the action stays
            // disabled.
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
        // The selection stays empty when no pane is open. A null selection, when nothing is
        // selected, becomes an empty string so the text never reads "null".
        String selection = new String();
        JEditorPane panes[] = context.getOpenedPanes();
        if (panes.length > 0) {
            selection = panes[0].getSelectedText();
            if (selection == null)
                selection = "";
        }
        // With "count" selected the text is "__LOG id, count" plus the line separator. AfterLine
        // places it at the start of the line after the caret's line.
        InsertMacro im = new InsertMacro(
                "__LOG id, " + selection + System.getProperty("line.separator"),
                context,
                InsertMacro.InsertPosition.AfterLine);
        // Takes the document lock so the line lookup and the insert see the same text.
        NbDocument.runAtomic(doc, im);
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        FileObject fo = actionContext.lookup(FileObject.class);
        EditorCookie cookie = actionContext.lookup(EditorCookie.class);
        Project project = FileOwnerQuery.getOwner(fo);
        // Each editor context gets a fresh instance carrying its own cookie and project.
        return new LogSelectedAsmValueAction(project, cookie);
    }
}

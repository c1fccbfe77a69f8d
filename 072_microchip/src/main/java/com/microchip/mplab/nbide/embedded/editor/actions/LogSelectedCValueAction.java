/*
 * Editor action that adds a C log statement for the selected expression on a new line below the
 * caret's line. The platform gets a bound instance from createContextAwareInstance, asks isEnabled
 * whether the owning project's active configuration supports instrumented trace, and on invocation
 * calls actionPerformed. That method formats the statement and lets InsertMacro insert it
 * atomically.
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

public final class LogSelectedCValueAction extends AbstractAction implements ContextAwareAction {

    /**
     * Source of the selection and of the document to edit; set only through the two-argument
     * constructor.
     */
    private EditorCookie context;

    public LogSelectedCValueAction() {
        // The menu text comes from this package's resource bundle.
        putValue(NAME, NbBundle.getMessage(LogSelectedCValueAction.class, "CTL_LogSelectedCValueAction"));
    }

    public LogSelectedCValueAction(Project project, EditorCookie context) {
        this();
        this.context = context;
        if (project != null) {
            // Saved as the "project" action value, the only place isEnabled looks for it.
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
        // Stays empty without an open pane. getSelectedText returns null when nothing is selected,
        // so null is replaced by an empty string to keep "null" out of the statement.
        String selection = new String();
        JEditorPane panes[] = context.getOpenedPanes();
        if (panes.length > 0) {
            selection = panes[0].getSelectedText();
            if (selection == null)
                selection = "";
        }
        // With "x + 1" selected the text is "__LOG(id, x + 1);" plus the line separator. AfterLine
        // puts it at the start of the next line, below the caret's line.
        InsertMacro im = new InsertMacro(
                "__LOG(id, " + selection + ");" + System.getProperty("line.separator"),
                context,
                InsertMacro.InsertPosition.AfterLine);
        // Runs InsertMacro with the document locked so the offsets it computes still hold when it
        // inserts.
        NbDocument.runAtomic(doc, im);
    }
    
    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        FileObject fo = actionContext.lookup(FileObject.class);
        EditorCookie cookie = actionContext.lookup(EditorCookie.class);
        Project project = FileOwnerQuery.getOwner(fo);
        // Binds the new instance to the lookup's editor and the project that owns its file.
        return new LogSelectedCValueAction(project, cookie);
    }

}

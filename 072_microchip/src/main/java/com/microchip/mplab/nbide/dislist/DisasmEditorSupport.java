/*
 * Provides the editor support for a disassembly listing file. Opening it creates a
 * DisassemblyListing component as the editor, opens asynchronously, and titles the window from the
 * owning MakeProject when there is one. Its Environment finds the file through the loader entry
 * and fails every lock request with an IOException, so the editor never gets a write lock. The
 * Environment finds this support again by looking up the data object's cookie for this class.
 */
package com.microchip.mplab.nbide.dislist;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.IOException;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.EditCookie;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.OpenCookie;
import org.openide.cookies.PrintCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.CookieSet;
import org.openide.text.CloneableEditor;
import org.openide.text.DataEditorSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.CloneableOpenSupport;

public class DisasmEditorSupport extends DataEditorSupport implements OpenCookie, EditCookie,
        EditorCookie.Observable, PrintCookie, CloseCookie {

    private CookieSet set;

    /**
     * The Environment is built from the same data object and entry, so the file it reports is the
     * entry's file.
     */
    public DisasmEditorSupport(DataObject obj, MultiDataObject.Entry entry, CookieSet set) {
        super(obj, new Environment(obj, entry));
        this.set = set;
    }

    /**
     * Returns null, after printing the exception, when project lookup fails; callers must accept a
     * null project.
     */
    public Project getProject() {
        Project prj = null;
        // Starts the search one level above the folder that holds the listing, so a listing under
        // a project's disassembly folder resolves to that project.
        FileObject folder = getDataObject().getFolder().getPrimaryFile().getParent();
        try {
            prj = ProjectManager.getDefault().findProject(folder);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IllegalArgumentException ex) {
            Exceptions.printStackTrace(ex);
        }
        return prj;
    }

    @Override
    protected CloneableEditor createCloneableEditor() {
        return new DisassemblyListing(this);
    }

    @Override
    protected String messageHtmlName() {
        Project project = getProject();
        // Only a MakeProject gives the formatted title; any other or null project falls back to
        // the plain message name.
        if (project instanceof MakeProject)
            return String.format(NbBundle.getMessage(DisasmEditorSupport.class,
                    "LBL_Disassembly_Window"), ((MakeProject) project).getName());
        return super.messageName();
    }

    @Override
    protected boolean asynchronousOpen() {
        return true;
    }

    // Private innerclass ----------------------------------------------------- 
    private static class Environment extends DataEditorSupport.Env {

        private MultiDataObject.Entry entry;

        private static final long serialVersionUID = 3035543168452815818L;

        public Environment(DataObject obj, MultiDataObject.Entry entry) {
            super(obj);
            this.entry = entry;
        }

        @Override
        protected FileObject getFile() {
            return entry.getFile();
        }

        @Override
        protected FileLock takeLock() throws IOException {
            // Every lock request fails, so anything that needs the file lock, such as a save from
            // the editor, gets this exception.
            throw new IOException();
        }

        // The following method has been implemented to be able
        // to implement open-cookie---------------------------------------------
        @Override
        public CloneableOpenSupport findCloneableOpenSupport() {
            // This lookup only succeeds if the data object exposes this support as a cookie;
            // otherwise the cast gets null.
            return (CloneableOpenSupport) getDataObject().getCookie(
                    DisasmEditorSupport.class);
        }
    }
}

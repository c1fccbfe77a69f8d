/*
 * Sends a prebuilt-image configuration's image and its extra loadables to the program executor
 * again, from a context action on one project node. performAction reads the project and item from
 * the node, requires that the active configuration is a prebuilt-image configuration, and takes
 * the first file of the "LoadableFiles" logical folder as the main image. Relative extra-loadable
 * paths are made absolute against the run directory. The action then fires one LOAD
 * ProjectActionEvent that carries every loadable path and the ELF/COF subset for the debugger.
 * enable admits exactly one node and turns the action off while any debugger session is tied to
 * the same project.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectImageFile;

import java.util.LinkedList;
import java.util.List;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public class ReloadPrebuiltFileAction extends NodeAction {

    /**
     * Only the first node is read; enable admits exactly one node.
     */
    protected void performAction(Node[] activatedNodes) {
        Node n = activatedNodes[0];
        Project project = (Project) n.getValue("embedded.Project"); // NOI18N
        Item item = (Item) n.getValue("embedded.Item"); // NOI18N

        // Anything other than a MakeProject, or a node without an "embedded.Item" value, makes the
        // action do nothing.
        if (project instanceof MakeProject && item != null) {
            MakeProject makeProject = (MakeProject) project;

            ConfigurationBookProvider confBookProvider = makeProject.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfiguration makeConf = makeProject.getActiveConfiguration();
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

            // A null active configuration, or one that is not a prebuilt-image configuration, ends
            // the action without firing anything.
            if (makeConf != null && makeConf.isPrebuiltImageConfiguration()) {
                // Create new run profile.
                RunProfile runProfile = makeConf.getProfile().clone(makeConf);

                // Get Loadable Files path from LoadableFiles folder.
                Folder loadableFileFolder = makeConfBook.getLogicalFolders().findFolderByName("LoadableFiles"); // NOI18N
                // getAllItemsAsList may return null; the null and empty cases are both handled
                // below by leaving path null.
                List<NativeFileItem> loadableFiles = loadableFileFolder.getAllItemsAsList();

                // Becomes true when the main image has a supported extension or when at least one
                // extra loadable exists; the event is fired only if it is true.
                boolean fileIsValid = false;
                String path = null;
                List<LoadableItem> loadables = makeConf.getLoading().getExtraLoadables().getValue();

                if (loadableFiles != null && !loadableFiles.isEmpty()) {
                    // Only the first item of the folder is used as the main image; any further
                    // items are ignored.
                    NativeFileItem file = loadableFiles.get(0);
                    FileObject fileObject = file.getFileObject();

                    if (fileObject != null) {
                        path = fileObject.getPath();

                        // Check if filename ends with an extension we support.
                        for (SelectImageFile.ImageFileTypes type : SelectImageFile.ImageFileTypes.values()) {
                            // Case-insensitive suffix test against every ImageFileTypes extension.
                            // path keeps its value even when nothing matches, so the file is still
                            // sent if extra loadables make fileIsValid true.
                            if (path.toLowerCase().endsWith(type.getExtension())) {
                                fileIsValid = true;
                                break;
                            }
                        }
                    }
                }

                // Collect the paths of the loadables into a String list for the debugger and program executor
                List<String> loadableFileList = new LinkedList<String>();
                // Run directory on the local file system, used as the base for every relative path
                // below.
                FSPath RunDirFSPath = new FSPath(CndFileUtils.getLocalFileSystem(), makeConf.getProfile().getRunDirectory());

                if (loadables != null && !loadables.isEmpty()) {
                    for (LoadableItem li : loadables) {
                        String liPath = li.getPath();

                        // If path is already absolute, we're good. If not, try to resolve it.
                        if (CndPathUtilities.isPathAbsolute(liPath)) {
                            // Already good
                        } else {
                            // A relative path is naturalized, resolved against the run directory
                            // and naturalized again. For example, "out/a.hex" with run directory
                            // "/work/p" becomes "/work/p/out/a.hex".
                            liPath = FilePathAdaptor.naturalize(liPath);
                            liPath = CndPathUtilities.toAbsolutePath(RunDirFSPath, liPath);
                            liPath = FilePathAdaptor.naturalize(liPath);
                        }

                        // Any extra loadable makes the load go ahead, and its extension is not
                        // checked.
                        fileIsValid = true;
                        loadableFileList.add(liPath);
                    }
                }

                // Only load when there is a valid file
                if (fileIsValid) {
                    // Prepare file name. If the filename is already absolute
                    // then use it. Otherwise, resolve it against the run dir.
                    if (path != null && !CndPathUtilities.isPathAbsolute(path)) {
                        path = FilePathAdaptor.naturalize(path);
                        path = CndPathUtilities.toAbsolutePath(RunDirFSPath, path);
                        path = FilePathAdaptor.naturalize(path);
                    }

                    // Is it debuggable?
                    boolean isDebug = false;
                    // The main image is added after the extras, so it is always last in the list.
                    // isDebug is false for a ".hex" image in any letter case, true for other
                    // extensions, and false when there is no main image.
                    if (path != null) {
                        loadableFileList.add(path);
                        isDebug = !path.toLowerCase().endsWith(".hex"); // NOI18N
                    }

                    // Extract debuggable elf/cof file to a String list for the debugger
                    List<String> debuggableFiles = new LinkedList<String>();
                    // This match is case-sensitive, unlike the earlier extension test, so
                    // "APP.ELF" with a lowercase ELF extension would not be added here.
                    for (String str : loadableFileList) {
                        if (str.endsWith(SelectImageFile.ImageFileTypes.ELF.getExtension()) || str.endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                            debuggableFiles.add(str);
                        }
                    }

                    // Create the event and fire it for the program executor to load and debug it
                    ProjectActionEvent event = new ProjectActionEvent(makeProject, ProjectActionEvent.PredefinedType.LOAD, String.format("%s (%s)", makeProject.getName(), "load"), // NOI18N
                            path, makeConf, runProfile, isDebug, false);
                    // The event name is formatted as "<project> (load)"; the loadable list holds
                    // the extras followed by the main image, and the debuggable list holds only
                    // the ELF/COF entries from it.
                    event.setLoadableFiles(loadableFileList);
                    event.setDebuggableFiles(debuggableFiles);
                    // fireActionPerformed takes an array, so the single event is wrapped in a
                    // one-element array.
                    ProjectActionEvent[] eventArray = new ProjectActionEvent[1];
                    eventArray[0] = event;
                    ProjectActionSupport.getInstance().fireActionPerformed(eventArray);
                }
            }
        }
    }

    /**
     * Exactly one selected node is needed; a null array, an empty selection or several nodes all
     * disable the action.
     */
    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length != 1) {
            return false;
        }

        Node n = activatedNodes[0];
        // May be null for nodes without a project; pae.getProject().equals(null) is then false, so
        // no session matches.
        Project project = (Project) n.getValue("embedded.Project");

        // Check if there is a Debug session for this project.
        // If yes, don't enable.
        // If not, enable.
        for (Session s : DebuggerManager.getDebuggerManager().getSessions()) {
            // Each debugger session may carry the ProjectActionEvent that started it; a null path
            // means the session's default lookup.
            ProjectActionEvent pae = s.lookupFirst(null, ProjectActionEvent.class);
            // The first session started for this project disables the action, so reload is not
            // offered while that project is being debugged.
            if (pae != null && pae.getProject().equals(project)) {
                return false;
            }
        }
        return true;
    }

    public String getName() {
        // Label text comes from this class's resource bundle under the key "RELOAD_PREBUILT_FILE".
        return NbBundle.getBundle(ReloadPrebuiltFileAction.class).getString("RELOAD_PREBUILT_FILE"); // NOI18N
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}

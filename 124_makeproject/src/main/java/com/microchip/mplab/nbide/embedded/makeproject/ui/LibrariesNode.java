/*
 * Shows a project's libraries as one tree node whose children are the library items held in the
 * project's MakeConfigurationBook. LibrariesChildren reads the items from the book, registers
 * itself as the book's library change listener, and rebuilds its key list in stateChanged, making
 * one LibraryNode per item. The two add actions only write a new project or file item into that
 * same book and save it; they never touch the children, which pick up the book's state when
 * stateChanged runs. The node's icon is a logical-folder image with a libraries badge merged over
 * it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.LibrariesPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.MakeArtifactChooser;
import com.microchip.mplab.nbide.embedded.makeproject.ui.utils.PathPanel;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.ui.FileChooser;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

public final class  LibrariesNode extends AbstractNode {

    /**
     * Badge drawn over the folder image at offset (7, 7) by computeIcon, for both the opened and
     * closed states.
     */
    private static final Image ICON_BADGE = ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/libraries-badge.png"); // NOI18N
    public static final RequestProcessor rp = new RequestProcessor();
    //
    // Static context
    //
    private static Icon folderIconCache;
    private static Icon openedFolderIconCache;
    /**
     * One instance shared by every LibrariesNode, unlike the two add actions, which getActions
     * builds fresh for each call with this node's project.
     */
    private static javax.swing.Action propsLibsAction = new PropertiesLibrariesAction();

    private final String displayName;
    private Project project;

    public LibrariesNode(Project project) {
        // The node's lookup holds just the project, and the children receive the same project so
        // they can reach its configuration book.
        super(new LibrariesChildren(project), Lookups.singleton(project));
        setShortDescription(NbBundle.getBundle(getClass()).getString("LIBRARIES_AND_OBJECTS_TXT"));
        displayName = NbBundle.getBundle(getClass()).getString("LibrariesNodeDisplayName");
        this.project = project;
    }

    @Override
    public Object getValue (String key) {
        // Answers the "embedded.Project" key with the host project; LibraryNode answers the same
        // key with the referenced library project, which its open action relies on.
        if (key.equals("embedded.Project")) { // NOI18N
            return project;
        } else {
            return super.getValue(key);
        }
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getName() {
        return "Libraries"; //NOI18N;
    }

    @Override
    public Image getIcon(int type) {
        return computeIcon(false, type);
    }

    @Override
    public Image getOpenedIcon(int type) {
        return computeIcon(true, type);
    }

    @Override
    public javax.swing.Action[] getActions(boolean context) {
        // Menu order is add project, add file, then properties.
        return new Action[]{new AddLibraryProjectAction(project), new AddLibraryFileAction(project), propsLibsAction};
    }

    @Override
    public boolean canCopy() {
        return false;
    }

    /** Returns the logical folder icon (opened or closed). The system
     * folder icons are cached on the first call.
     */
    static synchronized Icon getFolderIcon(boolean opened) {
        if (openedFolderIconCache == null) {
            // load folder icon
            Node n = DataFolder.findFolder(FileUtil.getConfigRoot()).getNodeDelegate();
            openedFolderIconCache = new ImageIcon(n.getOpenedIcon(BeanInfo.ICON_COLOR_16x16));
            folderIconCache = new ImageIcon(n.getIcon(BeanInfo.ICON_COLOR_16x16));
        }
        // The icon returned comes from the logical folder resource images, opened or closed, as a
        // new ImageIcon on each call.
        if (opened) {
            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolderOpened.gif")); // NOI18N
        }
        else {
            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolder.gif")); // NOI18N
        }
    }

    private Image computeIcon(boolean opened, int type) {
        Icon icon = getFolderIcon(opened);
        // The cast holds because getFolderIcon only ever returns ImageIcon instances.
        Image image = ((ImageIcon)icon).getImage();
        image = ImageUtilities.mergeImages(image, ICON_BADGE, 7, 7);
        return image;
    }

    /**
     * Keys are the LibraryItem objects themselves, so setKeys keeps the existing child node for
     * any item equal to one already shown and creates nodes only for new ones.
     */
    private static class LibrariesChildren extends Children.Keys<LibraryItem> implements PropertyChangeListener, ChangeListener {

        private Project project;

        LibrariesChildren(Project project) {
            this.project = project;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        }

        @Override
        protected void addNotify() {
            // Unlike getKeys this lookup has no MakeProject check, so the project's lookup must
            // supply a ConfigurationBookProvider or this throws a NullPointerException.
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            makeConfBook.addLibraryItemsChangeListener(this);
            // Listening is set up before the first key load, so a change after this point still
            // reaches stateChanged.
            setKeys(getKeys());
        }

        @Override
        protected void removeNotify() {
            // Emptying the keys discards every child node when the children are no longer needed;
            // addNotify reloads them from the book.
            setKeys(Collections.<LibraryItem>emptySet());
        }

        public void stateChanged(ChangeEvent evt) {
            // Rebuilds the whole key list from the book rather than applying the single change, so
            // adds and removes are handled the same way.
            setKeys(getKeys());
        }

        @Override
        protected Node[] createNodes(LibraryItem key) {
            return new Node[]{new LibraryNode(project, key)};
        }

        private List<LibraryItem> getKeys() {
            List<LibraryItem> result = new ArrayList<LibraryItem>();

            // For a project that is not a MakeProject the list stays empty and the node shows no
            // children.
            if (project instanceof MakeProject) {
              ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
              MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
              result.addAll(makeConfBook.getLibraryItems());
            }
            return result;
        }
    }

    private static class AddLibraryProjectAction extends AbstractAction {

        private final Project project;

        public AddLibraryProjectAction(Project project) {
            super (NbBundle.getMessage(LibrariesNode.class, "LBL_AddLibraryProject_Action")); // NOI18N
            this.project = project;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Choose project...
            MakeArtifact[] artifacts = MakeArtifactChooser.showDialog(MakeArtifactChooser.ArtifactType.LIBRARY, 
                    NbBundle.getMessage(LibrariesPanel.class, "ADD_PROJECT_DIALOG_TITLE"), project, WindowManager.getDefault().getMainWindow());
            // A null result means the chooser was dismissed; nothing is added or saved.
            if (artifacts == null) {
                return;
            }

            String baseDir = project.getProjectDirectory().getPath();
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

            // Value of the MACRO1 linked resource
            String linkedResourceValue = makeConfBook.getLinkedResourceValue("${MACRO1}");

            for (int i=0; i<artifacts.length; i++) {
                 // The path form follows the mode chosen in PathPanel: 0 absolute or relative to
                 // the project directory, 1 always relative to it, 3 relative to the "${MACRO1}"
                 // linked resource, and any other mode keeps the artifact's paths unchanged.
                 boolean useLinkedResources = false;
                 String location = "";
                 String workingdir = "";

                 // Apply correct type of path 
                 if (PathPanel.getMode() == 0) {
                     location = CndPathUtilities.toAbsoluteOrRelativePath(baseDir, artifacts[i].getProjectLocation());
                     workingdir = CndPathUtilities.toAbsoluteOrRelativePath(baseDir, artifacts[i].getWorkingDirectory());
                 } else if (PathPanel.getMode() == 1) {
                     location = CndPathUtilities.toRelativePath(baseDir, artifacts[i].getProjectLocation());
                     workingdir = CndPathUtilities.toRelativePath(baseDir, artifacts[i].getWorkingDirectory());
                 } else if(PathPanel.getMode() == 3) {
                     useLinkedResources = true;
                     // For example, if linkedResourceValue is "/work/libs" and the relative path
                     // computed for "/work/libs/foo" is "foo", the stored location becomes
                     // "${MACRO1}/foo".
                     location = CndPathUtilities.toRelativePath(linkedResourceValue, artifacts[i].getProjectLocation());
                     location = "${MACRO1}/" + location; // NOI18N
                     workingdir = CndPathUtilities.toRelativePath(linkedResourceValue, artifacts[i].getWorkingDirectory());
                     workingdir = "${MACRO1}/" + workingdir; // NOI18N
                 } else {
                     location = artifacts[i].getProjectLocation();
                     workingdir = artifacts[i].getWorkingDirectory();
                 }

                 // The artifact is then changed in place, so the LibraryItem built from it below
                 // carries the converted paths rather than the ones the chooser returned.
                 location = FilePathAdaptor.normalize(location);
                 workingdir = FilePathAdaptor.normalize(workingdir);

                 // Set the locations
                 artifacts[i].setProjectLocation(location);
                 artifacts[i].setWorkingDirectory(workingdir);

                 LibraryItem newLibItem;
                 // A linked item also records the macro name and its current value so the macro
                 // path can be resolved later.
                 if (useLinkedResources) {
                     // Add the Linked Resource to the Item
                     newLibItem = new LibraryItem.ProjectItem(artifacts[i], "${MACRO1}", linkedResourceValue);
                 } else {
                     newLibItem = new LibraryItem.ProjectItem(artifacts[i]);
                 }
                 // Now Add this artifact library item to this project
                 if (makeConfBook.hasLibraryItem(newLibItem)) {
                     // A duplicate ends the whole action: artifacts later in the array are
                     // skipped, while those before it have already been added and saved.
                     DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                             NbBundle.getMessage(LibrariesNode.class, "MSG_ProjectAlreadyContainsLibraryProject", // NOI18N
                             ProjectUtils.getInformation(project).getDisplayName(), newLibItem.getPath())));
                     return;
                 }
                 makeConfBook.addLibraryItem(newLibItem);
                 // Saving after every single addition means each accepted artifact is kept even if
                 // a later one is rejected as a duplicate.
                 makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); //NOI18N
            }
        }

        @Override
        public boolean isEnabled() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            // The action is enabled only when the book reports that it accepts library items.
            if (makeConfBook.canHaveLibraryItem()) {
              return true;
            }
            
            return false;
        }
    }
    
    private static class AddLibraryFileAction extends AbstractAction {

        private final Project project;

        public AddLibraryFileAction(Project project) {
            super (NbBundle.getMessage(LibrariesNode.class, "LBL_AddLibraryFile_Action")); // NOI18N
            this.project = project;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Choose file...
            String seed = null;
            // The chooser opens at the last file picked in any FileChooser, or at the project
            // directory when there is none.
            if (FileChooser.getCurrentChooserFile() != null) {
                seed = FileChooser.getCurrentChooserFile().getPath();
            }
            String baseDir = project.getProjectDirectory().getPath();
            if (seed == null) {
                seed = baseDir;
            }
            FileFilter[] filters = new FileFilter[0];

            // PathPanel sits in the dialog as an accessory; the path mode is read back later
            // through the static PathPanel.getMode, not from this instance.
            FileChooser fileChooser = new FileChooser(NbBundle.getMessage(LibrariesPanel.class, "SELECT_LIBRARY_FILE_CHOOSER_TITLE"), NbBundle.getMessage(LibrariesPanel.class, "SELECT_CHOOSER_BUTTON"), FileChooser.FILES_ONLY, null, seed, true);
            PathPanel pathPanel = new PathPanel();
            fileChooser.setAccessory(pathPanel);
            int ret = fileChooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
            // Only an explicit cancel aborts; any other return value goes on to read the selected
            // file.
            if (ret == FileChooser.CANCEL_OPTION) {
                return;
            }

            String path = fileChooser.getSelectedFile().getPath();
            // Apply correct type of path
            if (PathPanel.getMode() == 0) {
                // Only modes 0 and 1 convert the path; any other mode, including the
                // linked-resource mode, keeps the absolute path from the chooser.
                path = CndPathUtilities.toAbsoluteOrRelativePath(baseDir, path);
            } else if (PathPanel.getMode() == 1) {
                path = CndPathUtilities.toRelativePath(baseDir, path);
            }
            path = FilePathAdaptor.normalize(path);
            
            // Add new Library item
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            LibraryItem newLibItem = new LibraryItem.FileItem(path);
            // A file item equal to one already in the book is reported by display name and path
            // and not added again.
            if (makeConfBook.hasLibraryItem(newLibItem)) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(LibrariesNode.class, "MSG_ProjectAlreadyContainsLibraryFile", // NOI18N
                        ProjectUtils.getInformation(project).getDisplayName(), newLibItem.getPath())));
                return;
            }
            makeConfBook.addLibraryItem(newLibItem);
            makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); //NOI18N
        }

        @Override
        public boolean isEnabled() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            if (makeConfBook.canHaveLibraryItem()) {
              return true;
            }
            
            return false;
        }
    }

    /**
     * Accepts directories, so the user can still navigate, plus files whose extension is
     * registered for the Java archive MIME type.
     */
    private static class SimpleFileFilter extends FileFilter {

        private String description;
        private final Set<String> extensions;

        public SimpleFileFilter(String description) {
            this.description = description;
            extensions = new HashSet<String>();
            // The extension set comes from the IDE's MIME registrations and may be empty, which
            // switches accept to its fallback check.
            extensions.addAll(FileUtil.getMIMETypeExtensions("application/x-java-archive")); // NOI18N
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            try {
                if (!extensions.isEmpty()) {
                    String fileName = f.getName();
                    int index = fileName.lastIndexOf('.');
                    // The dot must be neither the first nor the last character: "lib.jar" gives
                    // index 3 and tests "jar", while ".jar" (index 0) and "lib." (index 3 of
                    // length 4) are both rejected.
                    if (index > 0 && index < fileName.length() - 1) {
                        return extensions.contains(fileName.substring(index + 1));
                    } else {
                        return false;
                    }
                } else {
                    // With no registered extensions the decision falls to FileUtil.isArchiveFile
                    // on the file's URL.
                    return FileUtil.isArchiveFile(f.toURI().toURL());
                }
            } catch (MalformedURLException mue) {
                // A URL that cannot be built is logged and the file is rejected through the final
                // return.
                Exceptions.printStackTrace(mue);
            }
            return false;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
  
}

/*
 * Builds the "Loadables" folder node of a project tree; its children are one LoadableNode per
 * loadable item in the project's MakeConfigurationBook. LoadablesChildren loads the item list when
 * the children are first shown, listens to the book to reload it on change, and clears its keys
 * when hidden. The context menu offers actions that add a loadable project or a loadable hex file.
 * Each one asks the user for a target, converts the path according to PathPanel's mode, rejects
 * duplicates, adds the item to the book and saves. Each part reaches the book through the
 * ConfigurationBookProvider in the project's lookup.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationMakefileWriter;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.LoadingPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.MakeArtifactChooser;
import com.microchip.mplab.nbide.embedded.makeproject.ui.utils.PathPanel;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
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
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.modules.cnd.utils.CndPathUtilitities;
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

public final class LoadablesNode extends AbstractNode {

    /**
     * Loaded once when the class loads and merged onto the folder image at offset 7,7 by
     * computeIcon.
     */
    private static final Image ICON_BADGE =
            ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/loadables-badge.png"); //NOI18N
    public static final RequestProcessor rp = new RequestProcessor();
    private static Icon folderIconCache = null;
    private static Icon openedFolderIconCache = null;
    /**
     * A single instance shared by the menus of every LoadablesNode.
     */
    private static Action propsLoadablesAction = new PropertiesLoadablesAction();
    private final String displayName;
    private Project project;

    /** Creates a new instance of LoadablesNode */
    public LoadablesNode(Project project) {
        // The children are bound to the same project, and the lookup holds the project for actions
        // that look up Project.
        super(new LoadablesChildren(project), Lookups.singleton(project));
        setShortDescription(NbBundle.getBundle(getClass()).getString("LOADABLES_TXT"));
        displayName = NbBundle.getBundle(getClass()).getString("LoadablesNodeDisplayName"); //NOI18N
        this.project = project;
    }

    @Override
    public Object getValue(String key) {
        // This key returns the host project itself.
        if (key.equals("embedded.Project")) { // NOI18N
            return project;
        }
        return super.getValue(key);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getName() {
        // A fixed programmatic name, independent of the localized display name.
        return "Loadables"; //NOI18N
    }

    @Override
    public Image getIcon(int type) {
        return computeIcon(false, type);
    }

    @Override
    public Image getOpenedIcon(int type) {
        return computeIcon(true, type);
    }

    public Action[] getActions(boolean context) {
        // A new action is built for each menu request. For a MakeProject whose active
        // configuration is a prebuilt image, the slot becomes null, which NetBeans popup menus
        // show as a separator in place of the item.
        Action addLoadableProjectAction = new AddLoadableProjectAction(project);
        // Do not add loadable project when in image configuration
        if (project instanceof MakeProject && ((MakeProject) project).getActiveConfiguration().isPrebuiltImageConfiguration()) {
            addLoadableProjectAction = null;
        }

        return new Action[]{
            addLoadableProjectAction,
            new AddLoadableFileAction(project),
            propsLoadablesAction,};
    }

    public boolean canCopy() {
        return false;
    }

    /**
     * It is synchronized because it fills static caches on the first call from the config-root
     * folder node. Each call returns a new ImageIcon of this module's logical-folder image, in its
     * opened or closed form.
     */
    static synchronized Icon getFolderIcon(boolean opened) {
        if (openedFolderIconCache == null) {
            Node n = DataFolder.findFolder(FileUtil.getConfigRoot()).getNodeDelegate();
            openedFolderIconCache = new ImageIcon(n.getOpenedIcon(BeanInfo.ICON_COLOR_16x16));
            folderIconCache = new ImageIcon(n.getIcon(BeanInfo.ICON_COLOR_16x16));
        }

        if (opened) {
            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolderOpened.gif")); //NOI18N
        } else {

            return new ImageIcon(ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolder.gif")); //NOI18N
        }
    }

    private Image computeIcon(boolean opened, int type) {
        Icon icon = getFolderIcon(opened);
        // The cast holds because getFolderIcon only returns ImageIcon instances.
        Image image = ((ImageIcon) icon).getImage();
        image = ImageUtilities.mergeImages(image, ICON_BADGE, 7, 7);
        return image;
    }

    // Nested classes ----------------------------------------------------------
    private static class LoadablesChildren extends Children.Keys<LoadableItem> implements PropertyChangeListener, ChangeListener {

        private Project project;

        LoadablesChildren(Project project) {
            this.project = project;
        }

        /**
         * Does nothing; refreshes arrive only through stateChanged.
         */
        public void propertyChange(PropertyChangeEvent evt) {
        }

        @Override
        protected void addNotify() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

            // Registers with the book so that stateChanged reloads the keys when the loadable list
            // changes, then loads the current keys.
            makeConfBook.addLoadableItemsChangeListener(this);
            setKeys(getKeys());
        }

        @Override
        protected void removeNotify() {
            // Clearing the keys when the children are hidden releases the child nodes.
            setKeys(Collections.<LoadableItem>emptySet());
        }

        public void stateChanged(ChangeEvent ev) {
            // Reloads the whole list on any change; Children.Keys keeps existing nodes for keys
            // equal to earlier ones and creates nodes only for new keys.
            setKeys(getKeys());
        }

        @Override
        protected Node[] createNodes(LoadableItem key) {
            LoadableNode newNode = new LoadableNode(project, key);
            // Items with a make artifact get a tooltip naming its configuration, and other items
            // get none.
            if (key.getMakeArtifact() != null) {
                newNode.setShortDescription(NbBundle.getMessage(LoadablesNode.class, "CONFIGURATION",
                        key.getMakeArtifact().getConfigurationName()));
            }
            return new Node[]{newNode};
        }

        // Private methods -----------------------------------------------------
        /** Helper to load fresh list of keys. */
        private List<LoadableItem> getKeys() {
            List<LoadableItem> result = new ArrayList<LoadableItem>();
            // A project that is not a MakeProject gets an empty list and so no children. The
            // book's items are copied into a fresh list handed to setKeys.
            if (project instanceof MakeProject) {
                ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

                result.addAll(makeConfBook.getLoadableItems());
            }
            return result;
        }
    }

    private static class AddLoadableProjectAction extends AbstractAction {

        private final Project project;

        public AddLoadableProjectAction(Project project) {
            super(NbBundle.getMessage(LoadablesNode.class, "LBL_AddLoadableProject_Action")); // NOI18N
            this.project = project;
        }

        public void actionPerformed(ActionEvent e) {
            // Returns the chosen artifacts, or null when the dialog is cancelled.
            MakeArtifact[] artifacts = MakeArtifactChooser.showDialog(MakeArtifactChooser.ArtifactType.PROJECT,
                    NbBundle.getMessage(LoadingPanel.class, "ADD_LOADABLE_PROJECT_DIALOG_TITLE"), // NOI18N
                    project, WindowManager.getDefault().getMainWindow());
            if (artifacts == null) { // null -> canceled
                return;
            }
            String baseDir = project.getProjectDirectory().getPath();
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            // The host's active configuration name and device are read once before the loop and
            // used in every artifact's compatibility check.
            String activeConfiguration = makeConfBook.getActiveConfiguration().getName();
            String deviceName = makeConfBook.getActiveConfiguration().getDevice().getName();
            for (int i = 0; i < artifacts.length; i++) {
                String location;
                String workingdir;
                // The static PathPanel mode picks the path form: 0 lets the utility choose
                // relative or absolute, 1 forces relative, and any other value keeps the chooser's
                // paths unchanged.
                if (PathPanel.getMode() == 0) { // relative or absolute
                    location = CndPathUtilitities.toAbsoluteOrRelativePath(baseDir, artifacts[i].getProjectLocation());
                    workingdir = CndPathUtilitities.toAbsoluteOrRelativePath(baseDir, artifacts[i].getWorkingDirectory());
                } else if (PathPanel.getMode() == 1) { // relative
                    location = CndPathUtilitities.toRelativePath(baseDir, artifacts[i].getProjectLocation());
                    workingdir = CndPathUtilitities.toRelativePath(baseDir, artifacts[i].getWorkingDirectory());
                } else {
                    location = artifacts[i].getProjectLocation();
                    workingdir = artifacts[i].getWorkingDirectory();
                }
                // Normalizing after conversion makes the stored path and the duplicate check use
                // the same form.
                location = FilePathAdaptor.normalize(location);
                workingdir = FilePathAdaptor.normalize(workingdir);
                // The artifact is updated in place so the new ProjectItem carries the converted
                // paths.
                artifacts[i].setProjectLocation(location);
                artifacts[i].setWorkingDirectory(workingdir);
                LoadableItem newLoadableItem = new LoadableItem.ProjectItem(artifacts[i]);
                // A duplicate shows a message and returns, which also skips any later artifacts in
                // the selection; earlier ones have already been added and saved.
                if (makeConfBook.hasLoadableItem(newLoadableItem)) {
                    // Already there
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(LoadablesNode.class, "MSG_ProjectAlreadyContainsLoadableProject", // NOI18N
                            ProjectUtils.getInformation(project).getDisplayName(), newLoadableItem.getPath())));
                    return;
                }
                // Add loadable item
                makeConfBook.addLoadableItem(newLoadableItem);
                // Check that hosted project is compatible
                try {
                    // The compatibility check runs after the item is added, so a mismatch only
                    // reports an error and the item stays.
                    Project p = ProjectManager.getDefault().findProject(FileUtil.toFileObject(new File(CndPathUtilitities.toAbsolutePath(baseDir, location))));
                    ConfigurationBookProvider cbp = ((MakeProject) p).getLookup().lookup(ConfigurationBookProvider.class);
                    Configuration c = cbp.getConfigurationBook().getConfs().getConf(artifacts[i].getConfigurationName());
                    if (c instanceof MakeConfiguration) {
                        String loadableDevName = ((MakeConfiguration) c).getDevice().getName();
                        // Compares the host's active device with the device of the loadable's
                        // chosen configuration; for example, "A" against "B" shows the error.
                        if (!deviceName.equals(loadableDevName)) {
                            ConfigurationMakefileWriter.showError(NbBundle.getMessage(LoadablesNode.class, // NOI18N
                                    "MSG_ProjectNotCompatibleWithLoadableProjectConfigurationDifferentDevices", // NOI18N
                                    activeConfiguration, ProjectUtils.getInformation(project).getDisplayName(), c.getName(), ((MakeProject) p).getName()));
                        }
                    }
                } catch (IOException ex) {
                    // Lookup failures are logged, and the loop still goes on to save this
                    // artifact.
                    Exceptions.printStackTrace(ex);
                } catch (IllegalArgumentException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Save
                makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); // NOI18N
            }
        }

        @Override
        public boolean isEnabled() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

            // Availability follows the book's canHaveLoadableItem and is checked on each query.
            if (makeConfBook.canHaveLoadableItem()) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static class AddLoadableFileAction extends AbstractAction {

        private final Project project;

        public AddLoadableFileAction(Project project) {
            super(NbBundle.getMessage(LoadablesNode.class, "LBL_AddLoadableFile_Action")); // NOI18N
            this.project = project;
        }

        public void actionPerformed(ActionEvent e) {
            String seed = null;
            if (FileChooser.getCurrentChooserFile() != null) {
                seed = FileChooser.getCurrentChooserFile().getPath();
            }
            String baseDir = project.getProjectDirectory().getPath();
            if (seed == null) {
                seed = baseDir;
            }
            // The chooser is rooted at the project directory; the PathPanel accessory sets the
            // static mode read after the dialog closes.
            FileChooser fileChooser = LoadingPanel.createHEXFileChooser(baseDir);
            PathPanel pathPanel = new PathPanel();
            fileChooser.setAccessory(pathPanel);
            int ret = fileChooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
            // Cancel returns without changing anything.
            if (ret == FileChooser.CANCEL_OPTION) {
                return;
            }
            String path = fileChooser.getSelectedFile().getPath();
            // Modes 0 and 1 convert the path as for projects; any other mode keeps the absolute
            // path from the chooser.
            if (PathPanel.getMode() == 0) { // relative or absolute
                path = CndPathUtilitities.toAbsoluteOrRelativePath(baseDir, path);
            } else if (PathPanel.getMode() == 1) { // relative
                path = CndPathUtilitities.toRelativePath(baseDir, path);
            }
            path = FilePathAdaptor.normalize(path);
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
            LoadableItem newLoadableItem = new LoadableItem.FileItem(path);
            // If the item is already present, a message is shown and nothing is added or saved.
            if (makeConfBook.hasLoadableItem(newLoadableItem)) {
                // Already there
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(LoadablesNode.class, "MSG_ProjectAlreadyContainsLoadableFile", // NOI18N
                        ProjectUtils.getInformation(project).getDisplayName(), newLoadableItem.getPath())));
                return;
            }
            // Add loadable item
            makeConfBook.addLoadableItem(newLoadableItem);
            // Save
            makeConfBook.save(NbBundle.getMessage(MakeProject.class, "ProjectNotSaved")); // NOI18N
        }

        @Override
        public boolean isEnabled() {
            ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();

            if (makeConfBook.canHaveLoadableItem()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Accepts directories plus files whose extension is registered for the Java archive MIME type.
     * When no extension is registered, it falls back to detecting archives by content.
     */
    private static class SimpleFileFilter extends FileFilter {

        private String description;
        private final Set<String> extensions;

        public SimpleFileFilter(String description) {
            this.description = description;
            this.extensions = new HashSet<String>();
            extensions.addAll(FileUtil.getMIMETypeExtensions("application/x-java-archive"));
        }

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            try {
                if (!extensions.isEmpty()) {
                    String fileName = f.getName();
                    int index = fileName.lastIndexOf('.'); // NOI18N
                    // index > 0 rejects names that start with a dot and the upper bound rejects a
                    // trailing dot. For "lib.jar" the index is 3 and "jar" is the extension
                    // tested.
                    if (index > 0 && index < fileName.length() - 1) {
                        return extensions.contains(fileName.substring(index + 1));
                    } else {
                        return false;
                    }
                } else {
                    // With no registered extensions, the file URL is checked by
                    // FileUtil.isArchiveFile.
                    return FileUtil.isArchiveFile(f.toURI().toURL());
                }
            } catch (MalformedURLException mue) {
                // A malformed URL is logged and the file is rejected.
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

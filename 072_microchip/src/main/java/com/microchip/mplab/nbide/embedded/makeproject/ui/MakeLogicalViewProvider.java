/*
 * Builds the project's tree in the projects window from the configuration book's logical folders.
 * createLogicalView wraps the root folder in a FolderChildren. When a FolderChildren is first
 * shown, it registers in the static SHOWN map and listens to its folder and to the project's
 * configuration provider. Its keys are the sub-folders, then the items, plus two marker keys for
 * the Libraries and Loadables nodes at the root. A folder change rebuilds the keys on the event
 * thread, while a configuration switch or checkForChangedItems only re-asks ItemNodes for their
 * display name, which is greyed when the item is excluded. Item and folder actions change the
 * Folder and then save its book through changed.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ProjectConfigurationProvider;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.netbeans.spi.project.ui.support.ProjectSensitiveActions;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

/**
 * The project's node in the projects window: the project with its logical folders and their
 * file items, as nbproject/configurations.xml holds them, then its Libraries and Loadables.
 */
public class MakeLogicalViewProvider implements LogicalViewProvider {

    /**
     * Classpath resource paths. The project icon is set as an icon base once, while the two folder
     * icons are loaded on every getIcon or getOpenedIcon call.
     */
    private static final String PROJECT_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/chip.png"; //NOI18N
    private static final String FOLDER_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolder.gif"; //NOI18N
    private static final String FOLDER_OPENED_ICON = "com/microchip/mplab/nbide/embedded/makeproject/ui/resources/logicalFolderOpened.gif"; //NOI18N

    /**
     * The project's lookup must supply the ConfigurationBookProvider that both the tree and the
     * node context are built from.
     */
    private final MakeProject project;
    /** The shown children of each logical folder while shown, refreshed when the folder changes. */
    private static final Map<Folder, FolderChildren> SHOWN = new WeakHashMap<>();

    public MakeLogicalViewProvider(MakeProject project) {
        this.project = project;
    }

    @Override
    public Node createLogicalView() {
        // The chain assumes that the project's lookup holds a ConfigurationBookProvider and that
        // its book has a root folder; there is no null check on either step.
        Folder root = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook().getLogicalFolders();
        // The lookup carries the project and its directory, so the project-sensitive and common
        // project actions below find their project in this node's context.
        AbstractNode node = new AbstractNode(new FolderChildren(root), Lookups.fixed(project, project.getProjectDirectory())) {
            @Override
            public Action[] getActions(boolean context) {
                // The null entries become menu separators; the close-all action is looked up by
                // its registered category and id rather than referenced directly.
                return new Action[]{
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_BUILD, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_BuildAction_Name"), null),
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_CLEAN, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_CleanAction_Name"), null),
                    ProjectSensitiveActions.projectCommandAction(ActionProvider.COMMAND_REBUILD, NbBundle.getMessage(MakeLogicalViewProvider.class, "LBL_RebuildAction_Name"), null),
                    null,
                    CommonProjectActions.setAsMainProjectAction(),
                    CommonProjectActions.closeProjectAction(),
                    org.openide.awt.Actions.forID("Project", "com.microchip.mplab.nbide.embedded.makeproject.CloseAllProjectsAction"),
                    null,
                    CommonProjectActions.customizeProjectAction()
                };
            }
        };
        node.setName(project.getName());
        node.setDisplayName(project.getName());
        node.setIconBaseWithExtension(PROJECT_ICON);
        return node;
    }

    @Override
    public Node findPath(Node root, Object target) {
        // Only file targets can be located; any other kind of object yields null at once.
        if (!(target instanceof FileObject)) {
            return null;
        }
        // Depth-first search: each child is compared first, then its whole subtree is searched
        // before the next sibling. Passing true asks for the complete node list, so folders that
        // have never been expanded are searched as well.
        for (Node child : root.getChildren().getNodes(true)) {
            // Item nodes built from a DataObject's node delegate expose its file in their lookup,
            // which this comparison relies on; folder and marker nodes never match and are only
            // descended into.
            if (target.equals(child.getLookup().lookup(FileObject.class))) {
                return child;
            }
            Node found = findPath(child, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An item's settings have changed (e.g. excluded from the build): its node shows them again.
     * The folders' items and sub folders are followed by the shown children themselves.
     */
    public static void checkForChangedItems(Project project, Folder folder, Item item) {
        // The refresh reaches the item only while its parent folder's children are shown. A null
        // item, or a folder that is not shown, does nothing.
        FolderChildren children = item == null ? null : SHOWN.get(item.getFolder());
        if (children != null) {
            // Only this item's node is asked to redraw its name, so greying follows the item's new
            // exclusion state.
            children.refresh(item);
        }
    }

    private static String text(String key) {
        return NbBundle.getMessage(MakeLogicalViewProvider.class, key);
    }

    /**
     * Saves the book of the changed folder (its shown children follow the change).
     */
    private static void changed(Folder folder) {
        // Only the book is written here; the tree is updated by the shown FolderChildren listening
        // to the folder, not by this call.
        folder.getConfigurationBook().save();
    }

    /**
     * A logical folder's sub-folders, then its items; follows the folder's changes, and its items
     * the active configuration, while shown.
     */
    private static final class FolderChildren extends Children.Keys<Object> implements ChangeListener, PropertyChangeListener {

        private final Folder folder;

        FolderChildren(Folder folder) {
            this.folder = folder;
        }

        /**
         * Runs when the children are first needed. The instance registers in SHOWN and attaches
         * its listeners before computing its keys, so later changes to the folder or the
         * configuration reach it.
         */
        @Override
        protected void addNotify() {
            SHOWN.put(folder, this);
            folder.addChangeListener(this);
            configurations().addPropertyChangeListener(this);
            setKeys(keys());
        }

        @Override
        protected void removeNotify() {
            // The two-argument remove drops the entry only if it still maps to this instance.
            // Another FolderChildren for the same folder, made by a newer LogicalFolderNode, keeps
            // its registration.
            SHOWN.remove(folder, this);
            folder.removeChangeListener(this);
            configurations().removePropertyChangeListener(this);
            // Empty keys discard the child nodes while the folder is not shown; addNotify rebuilds
            // them.
            setKeys(new Object[0]);
        }

        /**
         * Looked up on each call, so addNotify and removeNotify both reach the provider of the
         * folder's own project.
         */
        private ProjectConfigurationProvider<?> configurations() {
            return folder.getConfigurationBook().getProject().getLookup().lookup(ProjectConfigurationProvider.class);
        }

        /**
         * Another configuration is active: the items show whether it leaves them out.
         */
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Other property changes are ignored. Passing null re-evaluates every item's grey
            // state, because any item may be excluded in the newly active configuration.
            if (ProjectConfigurationProvider.PROP_CONFIGURATION_ACTIVE.equals(e.getPropertyName())) {
                SwingUtilities.invokeLater(() -> refresh(null));
            }
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // the folder fires under its lock: the keys are read again on the event thread
            SwingUtilities.invokeLater(() -> setKeys(keys()));
        }

        /**
         * Children.Keys keeps the existing node for an equal key, so unchanged folders and items
         * keep their nodes and expansion state. Example: a root folder with sub-folders Header and
         * Source and the item a.c gives [Header, Source, a.c, LibrariesNode.class,
         * LoadablesNode.class].
         */
        private List<Object> keys() {
            List<Object> keys = new ArrayList<>(folder.getFolders());
            keys.addAll(folder.getItems());
            if (folder.getParent() == null) { // the project's own nodes below its logical folders
                keys.add(LibrariesNode.class);
                keys.add(LoadablesNode.class);
            }
            return keys;
        }

        /**
         * Shows the item's name anew (every item's with null).
         */
        void refresh(Item item) {
            // Only ItemNodes are considered, and an item is matched by identity, not by equals.
            for (Node node : getNodes()) {
                if (node instanceof ItemNode && (item == null || ((ItemNode) node).item == item)) {
                    ((ItemNode) node).nameChanged();
                }
            }
        }

        /**
         * The node kind follows the key type. The two Class markers only occur at the root,
         * folders become LogicalFolderNodes, and every other key is taken to be an Item.
         */
        @Override
        protected Node[] createNodes(Object key) {
            Project project = folder.getConfigurationBook().getProject();
            if (key == LibrariesNode.class) {
                return new Node[]{new LibrariesNode(project)};
            }
            if (key == LoadablesNode.class) {
                return new Node[]{new LoadablesNode(project)};
            }
            if (key instanceof Folder) {
                return new Node[]{new LogicalFolderNode((Folder) key)};
            }
            Item item = (Item) key;
            FileObject fo = item.getFileObject();
            // An item without a file, or whose file has no DataObject, falls through to the leaf
            // node below, which is named by the item's path.
            if (fo != null) {
                try {
                    return new Node[]{new ItemNode(DataObject.find(fo).getNodeDelegate(), item)};
                } catch (DataObjectNotFoundException ex) {
                    // shown by name below
                }
            }
            // The fallback is still an ItemNode, so the remove and include or exclude actions and
            // the greying apply to a missing file as well.
            Node missing = new ItemNode(new AbstractNode(Children.LEAF), item);
            missing.setName(item.getPath());
            return new Node[]{missing};
        }
    }

    /**
     * A file item: its file's node with the item's actions; an item left out of the active
     * configuration's build is shown greyed. The item and its project are the node's
     * "embedded.Item" and "embedded.Project" values (IncludeExcludeAction reads them).
     */
    private static final class ItemNode extends FilterNode {

        private final Item item;

        ItemNode(Node original, Item item) {
            // A LEAF child set hides whatever children the file's own node has; items are always
            // leaves in this tree.
            super(original, Children.LEAF);
            this.item = item;
        }

        void nameChanged() {
            // Null old and new values only make the view ask again for getHtmlDisplayName, which
            // decides the grey.
            fireDisplayNameChange(null, null);
        }

        @Override
        public Object getValue(String key) {
            if ("embedded.Item".equals(key)) {
                return item;
            }
            // Any key other than the two item keys is answered by the wrapped file node.
            return "embedded.Project".equals(key) ? item.getFolder().getConfigurationBook().getProject() : super.getValue(key);
        }

        @Override
        public String getHtmlDisplayName() {
            // With no active configuration, or with the item included, the original HTML name is
            // kept; otherwise the plain display name is wrapped in grey.
            MakeConfiguration conf = item.getFolder().getConfigurationBook().getActiveConfiguration();
            return conf != null && item.getItemConfiguration(conf).getExcluded().getValue()
                    ? "<font color='#909090'>" + getDisplayName() + "</font>" : super.getHtmlDisplayName();
        }

        @Override
        public Action[] getActions(boolean context) {
            // The file node's own actions come first, then a separator, then Remove, include or
            // exclude, and, only for loadable files, reload.
            List<Action> actions = new ArrayList<>(java.util.Arrays.asList(super.getActions(context)));
            actions.add(null);
            actions.add(new AbstractAction(text("LBL_RemoveItemAction_Name")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Folder folder = item.getFolder();
                    // The item is removed from its folder, and then the folder's book is saved.
                    folder.removeItem(item);
                    changed(folder);
                }
            });
            actions.add(SystemAction.get(IncludeExcludeAction.class));
            // Only items in the folder named exactly LoadableFiles get the reload action.
            if ("LoadableFiles".equals(item.getFolder().getName())) { // a prebuilt project's image
                actions.add(SystemAction.get(ReloadPrebuiltFileAction.class));
            }
            return actions.toArray(new Action[0]);
        }
    }

    private static final class LogicalFolderNode extends AbstractNode {

        private final Folder folder;

        LogicalFolderNode(Folder folder) {
            // Each folder node gets its own FolderChildren, and the Folder itself is its lookup
            // content.
            super(new FolderChildren(folder), Lookups.singleton(folder));
            this.folder = folder;
            setName(folder.getName());
            setDisplayName(folder.getDisplayName());
        }

        /**
         * Add Existing Item... (files chosen are added by their path relative to the project
         * folder), New Logical Folder... and Remove.
         */
        @Override
        public Action[] getActions(boolean context) {
            return new Action[]{
                new AbstractAction(text("LBL_AddExistingItemAction_Name")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        File base = new File(folder.getConfigurationBook().getBaseDir());
                        JFileChooser chooser = new JFileChooser(base);
                        chooser.setMultiSelectionEnabled(true);
                        if (chooser.showOpenDialog(WindowManager.getDefault().getMainWindow()) != JFileChooser.APPROVE_OPTION) {
                            return;
                        }
                        // Every chosen file becomes an Item anchored on this base directory's
                        // FileObject.
                        FileObject baseDir = FileUtil.toFileObject(FileUtil.normalizeFile(base));
                        for (File file : chooser.getSelectedFiles()) {
                            // Both paths are made absolute and normalized before relativizing.
                            // Example: with base /p/proj, the file /p/proj/src/a.c gives src/a.c,
                            // and /p/lib/b.c gives ../lib/b.c.
                            String path = base.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize()).toString();
                            folder.addItemAction(new Item(baseDir, path));
                        }
                        // The book is saved once after all the selected files have been added.
                        changed(folder);
                    }
                },
                new AbstractAction(text("LBL_NewFolderAction_Name")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(text("LBL_FolderName"), text("LBL_NewFolderAction_Name"));
                        input.setInputText(text("LBL_NewFolder"));
                        // Cancelling the dialog yields an empty name, as a blank entry does after
                        // trim, and so no folder is added.
                        String name = DialogDisplayer.getDefault().notify(input) == NotifyDescriptor.OK_OPTION ? input.getInputText().trim() : "";
                        // A name already used by a sub-folder of this folder is silently ignored.
                        if (!name.isEmpty() && folder.findFolderByName(name) == null) {
                            // The entered text serves as both the folder's name and its display
                            // name.
                            folder.addNewFolder(name, name, true);
                            changed(folder);
                        }
                    }
                },
                null,
                new AbstractAction(text("LBL_RemoveFolderAction_Name")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The folder is taken out of its parent, and the parent's book is saved.
                        folder.getParent().removeFolder(folder);
                        changed(folder.getParent());
                    }
                }
            };
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage(FOLDER_ICON);
        }

        @Override
        public Image getOpenedIcon(int type) {
            return ImageUtilities.loadImage(FOLDER_OPENED_ICON);
        }
    }
}
